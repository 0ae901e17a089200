package com.bytedance.trae.kmp.ui.menu

/**
 * Native menu made of ordered sections.
 */
internal data class TraeNativeMenu(val sections: List<TraeNativeMenuSection>)
