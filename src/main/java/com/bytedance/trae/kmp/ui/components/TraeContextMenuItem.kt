package com.bytedance.trae.kmp.ui.components

import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.DrawableResource

/**
 * A context menu item data class.
 *
 * @param key Key for the menu item.
 * @param text Display text for the menu item.
 * @param onClick Callback to be invoked when the menu item is clicked.
 * @param icon Optional drawable resource for an icon.
 * @param textColor Optional color for the text.
 * @param iconTint Optional tint color for the icon; defaults to [textColor].
 * @param trailingIcon Optional drawable resource for a trailing icon.
 * @param trailingIconTint Optional tint color for the trailing icon.
 * @param contentDescription Optional content description for accessibility.
 * @param selected Whether the menu item is selected.
 * @param enabled Whether the menu item is enabled.
 * @param dividerBefore Whether to show a divider before the menu item.
 */
data class TraeContextMenuItem(
	val key: String,
	val text: String,
	val onClick: () -> Unit,
	val icon: DrawableResource? = null,
	val textColor: Color? = null,
	val iconTint: Color? = textColor,
	val trailingIcon: DrawableResource? = null,
	val trailingIconTint: Color? = null,
	val contentDescription: String? = null,
	val selected: Boolean = false,
	val enabled: Boolean = true,
	val dividerBefore: Boolean = false,
)
