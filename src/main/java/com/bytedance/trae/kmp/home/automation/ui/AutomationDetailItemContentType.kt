/*
 * Gives a lazy list content type per index; every in-range index yields null.
 */
package com.bytedance.trae.kmp.home.automation.ui

private class AutomationDetailItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return items[i]
            ?.let { null }
    }
}
