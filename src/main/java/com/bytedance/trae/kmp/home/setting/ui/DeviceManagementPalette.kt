/*
 * Groups sixteen Compose colors for device-management UI: backgrounds, text, dividers, icons,
 * online and offline status pairs, the primary button, and the rename and delete actions.
 */
package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.ui.graphics.Color

/**
 * As a data class, palettes with equal colors compare equal, and copy can derive a variant by
 * overriding single fields.
 */
internal data class DeviceManagementPalette(
    val background: Color,
    val surface: Color,
    val primaryText: Color,
    val tertiaryText: Color,
    val divider: Color,
    val iconDefault: Color,
    val iconContainerBorder: Color,
    val onlineBackground: Color,
    val onlineText: Color,
    val offlineBackground: Color,
    val offlineText: Color,
    val primaryButtonBackground: Color,
    val primaryButtonText: Color,
    val renameActionBackground: Color,
    val deleteActionBackground: Color,
    val deleteText: Color,
)
