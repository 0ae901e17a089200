/*
 * Builds a lazy list key for an index by passing that index and the item at it to the supplied key
 * function.
 */
package com.bytedance.trae.kmp.home.automation.ui

private class AutomationDetailItemKey(
    private val key: (
        index: Int,
        item: Any?,
    ) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
