/*
 * Supplies the colours matching the system dark mode, plus default typography, to content through
 * composition locals.
 */
package com.bytedance.trae.kmp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Outside TraeDesignTheme this default applies, and it is the same Default tokens the theme itself
 * provides.
 */
val localTraeTypography = staticCompositionLocalOf { TraeTypographyTokens.Default }

/** Provides the colour set that matches the system's dark mode, and the typography, to [content]. */
@Composable
fun TraeDesignTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(
        localTraeColors provides if (isSystemInDarkTheme()) TraeDarkColors else TraeLightColors,
        localTraeTypography provides TraeTypographyTokens.Default,
        content = content,
    )
}
