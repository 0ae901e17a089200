package com.bytedance.trae.kmp.home.automation.ui

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTaskUiItem

private class AutomationListItemLookup(
    private val items: List<AutomationTaskUiItem>,
) : (Int) -> Any? {
    // Content type lookup: items are read but carry no content type.
    override fun invoke(index: Int): Any? {
        // Indexing still throws IndexOutOfBoundsException when index is outside the list.
        items[index]
        return null
    }
}
