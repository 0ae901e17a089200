/*
 * Immutable flags for a menu: whether reload is enabled, and whether share is shown and enabled.
 */
package com.bytedance.trae.kmp.artifacts.html

data class RawHtmlPathMenuState(
    val reloadEnabled: Boolean,
    val shareVisible: Boolean,
    val shareEnabled: Boolean,
)
