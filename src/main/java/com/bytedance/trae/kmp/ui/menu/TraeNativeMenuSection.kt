/*
 * Holds the items of one menu section; the popup separates sections with dividers.
 */
package com.bytedance.trae.kmp.ui.menu

data class TraeNativeMenuSection(
    val items: List<TraeNativeMenuItem>,
)
