/*
 * Holds two helpers for the settings UI: a composable that fills a SettingsEntryPalette from
 * TraeTheme.colors, and a Modifier extension that makes an element clickable with no indication
 * and sends each click through a KmpClickHandler.
 */
package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme

@Composable
fun settingsEntryPalette(): SettingsEntryPalette {
    val colors = TraeTheme.colors
    // Some tokens serve more than one slot: freeBadgeBackground and editButtonBackground both use
    // bgBgOverlayL2, and enterpriseBadgeText and unreadBadgeText both use specialWhite.
    return SettingsEntryPalette(
        background = colors.bgBgBaseSecondary,
        surface = colors.bgBgBaseDefault,
        primaryText = colors.textTextDefault,
        tertiaryText = colors.textTextTertiary,
        badgeBackground = colors.bgBgBrandPopup,
        badgeText = colors.textTextBrand,
        freeBadgeBackground = colors.bgBgOverlayL2,
        freeBadgeText = colors.textTextSecondary,
        enterpriseBadgeBackground = colors.statusSuccessDefault,
        enterpriseBadgeText = colors.specialWhite,
        upgradeButtonBackground = colors.bgBgInvert,
        upgradeButtonText = colors.textTextOnaccent,
        unreadBadgeBackground = colors.statusPrimaryDefault,
        unreadBadgeText = colors.specialWhite,
        editButtonBackground = colors.bgBgOverlayL2,
        iconDefault = colors.iconIconDefault,
        iconTertiary = colors.iconIconTertiary,
        divider = colors.borderBorderNeutralL1,
        logoBackground = colors.bgBgWhite,
    )
}

/** Clickable without an indication; clicks are passed through [clickHandler]. */
fun Modifier.noRippleClickable(
    clickHandler: KmpClickHandler,
    onClick: () -> Unit,
): Modifier = composed {
    // Remembering the source keeps one instance across recompositions, and passing it with
    // indication = null draws no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Keyed on both arguments, so a new handler or lambda rebuilds the wrapper; each click calls
    // clickHandler.tryHandle(onClick) rather than onClick directly.
    val guardedClick: () -> Unit = remember(clickHandler, onClick) {
        { clickHandler.tryHandle(onClick) }
    }
    clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = guardedClick,
    )
}
