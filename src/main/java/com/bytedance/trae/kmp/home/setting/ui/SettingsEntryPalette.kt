/*
 * Bundles nineteen theme colors into one immutable value, so settings UI code can take a single
 * palette instead of reading many theme tokens; settingsEntryPalette builds it from
 * TraeTheme.colors.
 */
package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.ui.graphics.Color

/**
 * As a data class it has value equality and copy(), so a caller can change one color while keeping
 * the rest.
 */
data class SettingsEntryPalette(
    val background: Color,
    val surface: Color,
    val primaryText: Color,
    val tertiaryText: Color,
    val badgeBackground: Color,
    val badgeText: Color,
    val freeBadgeBackground: Color,
    val freeBadgeText: Color,
    val enterpriseBadgeBackground: Color,
    val enterpriseBadgeText: Color,
    val upgradeButtonBackground: Color,
    val upgradeButtonText: Color,
    val unreadBadgeBackground: Color,
    val unreadBadgeText: Color,
    val editButtonBackground: Color,
    val iconDefault: Color,
    val iconTertiary: Color,
    val divider: Color,
    val logoBackground: Color,
)
