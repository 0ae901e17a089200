package com.bytedance.trae.kmp.ui.menu

/**
 * Native menu made of ordered sections.
 */
data class TraeNativeMenu(val sections: List<TraeNativeMenuSection>)
