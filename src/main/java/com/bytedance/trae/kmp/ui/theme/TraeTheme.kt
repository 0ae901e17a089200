/*
 * Reads the current color and text-style sets from composition locals, so both getters work only
 * during composition.
 */
package com.bytedance.trae.kmp.ui.theme

import androidx.compose.runtime.Composable

object TraeTheme {
    val colors: TraeColors
        @Composable
        get() = localTraeColors.current
    val typography: TraeTypography
        @Composable
        get() = localTraeTypography.current
}
