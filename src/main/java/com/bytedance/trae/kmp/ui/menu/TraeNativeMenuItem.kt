package com.bytedance.trae.kmp.ui.menu

import com.bytedance.trae.kmp.ui.chrome.TraeUiText

/**
 * Native menu item with an optional icon and a click action.
 */
data class TraeNativeMenuItem(
    val id: String,
    val title: TraeUiText,
    val icon: TraeNativeMenuIcon? = null,
    val enabled: Boolean = true,
    val selected: Boolean = false,
    val destructive: Boolean = false,
    val onClick: () -> Unit,
) {
    /** Runs [onClick] only when the item is enabled; returns whether it ran. */
    fun activate(): Boolean {
        if (!enabled) return false
        // If onClick throws, the exception propagates and no value is returned, so true means the
        // action completed.
        onClick()
        return true
    }
}
