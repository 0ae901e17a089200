/*
 * Maps an index to key(index, items[index]); an out-of-range index throws.
 */
package com.bytedance.trae.kmp.home.automation.ui

class AutomationListItemKeys(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
