/*
 * Draws a dismissible context menu on a full-size overlay and places it according to a
 * TraeContextMenuPosition mode. TraeContextMenuPopup stacks a transparent click-catcher under the
 * menu and records the container size and the menu's measured size in state. calculateMenuOffset
 * turns both into a pixel offset, and TraeContextMenuSurface draws the rows with
 * TraeContextMenuRow. On the first composition the menu size is still zero, so the offset uses an
 * estimate; once the menu is laid out, the stored size triggers recomposition and the offset is
 * recomputed from real dimensions.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.generated.resources.Res
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_checkmark
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import kotlin.math.roundToInt
import org.jetbrains.compose.resources.painterResource

@Composable
fun TraeContextMenuPopup(
    items: List<TraeContextMenuItem>,
    position: TraeContextMenuPosition,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    menuWidth: Dp = 180.dp,
    itemHeight: Dp = 44.dp,
    cornerRadius: Dp = 20.dp,
    elevation: Dp = 40.dp,
    dividerThickness: Dp = 0.5.dp,
    showDividers: Boolean = true,
    showDividerAfterLast: Boolean = false,
    dividersAtBottom: Boolean = false,
    dividerHorizontalInset: Dp = 0.dp,
    contentPadding: Dp = 16.dp,
    verticalMargin: Dp = 0.dp,
    iconGap: Dp = 13.dp,
    iconSize: Dp = 18.dp,
    trailingGap: Dp = 8.dp,
    trailingExtra: Dp = 0.dp,
    shadowPadding: TraeContextMenuShadowPadding = TraeContextMenuShadowPadding(),
    borderColor: Color = TraeTheme.colors.borderBorderNeutralL1,
    backgroundColor: Color = TraeTheme.colors.bgBgBaseDefault,
    textColor: Color = TraeTheme.colors.textTextDefault,
    contentDescription: String? = null,
) {
    Box(modifier = modifier.fillMaxSize()) {
        // Remembered so the same source survives recompositions; with indication = null, a tap
        // outside the menu shows no ripple.
        val dismissInteractionSource = remember { MutableInteractionSource() }
        // Declared before the menu box, so it sits underneath and only receives taps that miss the
        // menu; any such tap calls onDismissRequest.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = dismissInteractionSource,
                    indication = null,
                    onClick = onDismissRequest,
                ),
        )

        // Both sizes start at IntSize.Zero. A zero container means layout has not run yet, and
        // every mode except Fixed then gets a null offset. A zero menu size makes
        // calculateMenuOffset fall back to sizes estimated from the parameters.
        var containerSize by remember { mutableStateOf(IntSize.Zero) }
        var measuredMenuSize by remember { mutableStateOf(IntSize.Zero) }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { containerSize = it.size },
        ) {
            // Recomputed on every composition, so it picks up new values of containerSize and
            // measuredMenuSize as soon as the onGloballyPositioned callbacks write them.
            val offset = calculateMenuOffset(
                position = position,
                containerSize = containerSize,
                menuWidth = menuWidth,
                itemHeight = itemHeight,
                itemCount = items.size,
                verticalMargin = verticalMargin,
                padding = shadowPadding,
                menuSize = measuredMenuSize,
            )

            // A null offset means the container has not been measured yet, so the menu is not
            // composed at all rather than being drawn at a guessed position.
            if (offset != null) {
                TraeContextMenuSurface(
                    items = items,
                    itemHeight = itemHeight,
                    cornerRadius = cornerRadius,
                    elevation = elevation,
                    dividerThickness = dividerThickness,
                    showDividers = showDividers,
                    showDividerAfterLast = showDividerAfterLast,
                    dividersAtBottom = dividersAtBottom,
                    dividerHorizontalInset = dividerHorizontalInset,
                    contentPadding = contentPadding,
                    verticalMargin = verticalMargin,
                    iconGap = iconGap,
                    iconSize = iconSize,
                    trailingGap = trailingGap,
                    trailingExtra = trailingExtra,
                    shadowPadding = shadowPadding,
                    borderColor = borderColor,
                    backgroundColor = backgroundColor,
                    textColor = textColor,
                    contentDescription = contentDescription,
                    modifier = Modifier
                        .offset { offset }
                        .width(menuWidth + shadowPadding.start + shadowPadding.end)
                        .onGloballyPositioned {
                            // The stored size is the outer box including shadow padding, which is
                            // what calculateMenuOffset expects. It is written only when it
                            // changes, so a stable layout does not feed back into another update.
                            if (measuredMenuSize != it.size) {
                                measuredMenuSize = it.size
                            }
                        },
                )
            }
        }
    }
}

/**
 * Renders the menu card without any positioning, so it can also be used on its own. The outer
 * shadow padding is part of its size, and the caller's width must include it.
 */
@Composable
fun TraeContextMenuSurface(
    items: List<TraeContextMenuItem>,
    modifier: Modifier = Modifier,
    itemHeight: Dp = 44.dp,
    cornerRadius: Dp = 20.dp,
    elevation: Dp = 40.dp,
    dividerThickness: Dp = 0.5.dp,
    showDividers: Boolean = true,
    showDividerAfterLast: Boolean = false,
    dividersAtBottom: Boolean = false,
    dividerHorizontalInset: Dp = 0.dp,
    contentPadding: Dp = 16.dp,
    verticalMargin: Dp = 0.dp,
    iconGap: Dp = 13.dp,
    iconSize: Dp = 18.dp,
    trailingGap: Dp = 8.dp,
    trailingExtra: Dp = 0.dp,
    shadowPadding: TraeContextMenuShadowPadding = TraeContextMenuShadowPadding(),
    borderColor: Color = TraeTheme.colors.borderBorderNeutralL1,
    backgroundColor: Color = TraeTheme.colors.bgBgBaseDefault,
    textColor: Color = TraeTheme.colors.textTextDefault,
    contentDescription: String? = null,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // Modifier order matters. The outer padding reserves room for the shadow inside the
    // component's bounds. The shadow uses clip = false and comes before clip, so it is not cut
    // off. clip then background gives the rounded fill, and verticalMargin is applied inside the
    // card.
    Column(
        modifier = modifier
            .padding(
                start = shadowPadding.start,
                top = shadowPadding.top,
                end = shadowPadding.end,
                bottom = shadowPadding.bottom,
            )
            .shadow(
                elevation = elevation,
                shape = shape,
                clip = false,
            )
            .clip(shape)
            .background(backgroundColor)
            .padding(vertical = verticalMargin)
            .then(contentDescriptionModifier(contentDescription)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // An item's dividerBefore adds a full divider above it regardless of showDividers, so a
        // menu can show both that divider and the previous item's trailing one.
        items.forEachIndexed { index, item ->
            if (item.dividerBefore) {
                TraeContextMenuDivider(dividerHorizontalInset, dividerThickness, borderColor)
            }

            // With showDividers true, showDividerAfterLast false and three items, only indices 0
            // and 1 get a divider after them; index 2 (lastIndex) does not.
            val showDividerAfter = showDividers &&
                (showDividerAfterLast || index != items.lastIndex)

            // Wrapping the row in a Box lets a bottom-aligned divider overlay the row's lower edge
            // without adding height.
            Box {
                TraeContextMenuRow(
                    item = item,
                    itemHeight = itemHeight,
                    horizontalPadding = contentPadding,
                    iconGap = iconGap,
                    iconSize = iconSize,
                    trailingGap = trailingGap,
                    trailingExtra = trailingExtra,
                    textColor = textColor,
                )
                // In dividersAtBottom mode the divider is drawn over the bottom of the row, so the
                // total height stays itemHeight times the item count.
                if (showDividerAfter && dividersAtBottom) {
                    TraeContextMenuDivider(
                        horizontalInset = dividerHorizontalInset,
                        thickness = dividerThickness,
                        color = borderColor,
                        modifier = Modifier.align(Alignment.BottomCenter),
                    )
                }
            }
            // Otherwise the divider is a separate Column child stacked below the row, so each
            // divider adds its thickness to the menu height.
            if (showDividerAfter && !dividersAtBottom) {
                TraeContextMenuDivider(dividerHorizontalInset, dividerThickness, borderColor)
            }
        }
    }
}

/**
 * Fills the available width, then shrinks the line by horizontalInset on both sides before
 * painting its thickness in the given color.
 */
@Composable
private fun TraeContextMenuDivider(
    horizontalInset: Dp,
    thickness: Dp,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalInset)
            .height(thickness)
            .background(color),
    )
}

@Composable
private fun calculateMenuOffset(
    position: TraeContextMenuPosition,
    containerSize: IntSize,
    menuWidth: Dp,
    itemHeight: Dp,
    itemCount: Int,
    verticalMargin: Dp,
    padding: TraeContextMenuShadowPadding,
    menuSize: IntSize,
): IntOffset? {
    val density = LocalDensity.current
    return with(density) {
        // Width derived from the parameters, ignoring any measured size.
        val fallbackMenuWidthPx = menuWidth.toPx() + padding.start.toPx() + padding.end.toPx()
        // A measured size wins over the estimate. The estimated height ignores dividers and rows
        // taller than itemHeight, so the first placement can be off until the measured size
        // arrives.
        val menuWidthPx = if (menuSize.width > 0) {
            menuSize.width.toFloat()
        } else {
            fallbackMenuWidthPx
        }
        // For example, at density 2 with three 44dp items, no vertical margin and zero shadow
        // padding, the estimate is 44 × 2 × 3 = 264px.
        val menuHeightPx = if (menuSize.height > 0) {
            menuSize.height.toFloat()
        } else {
            itemHeight.toPx() * itemCount +
                verticalMargin.toPx() * 2 +
                padding.top.toPx() +
                padding.bottom.toPx()
        }

        when (position) {
            is TraeContextMenuPosition.Fixed -> {
                // Fixed uses its dp coordinates directly. It needs no container size, so it is
                // placed even before layout runs.
                IntOffset(position.x.roundToPx(), position.y.roundToPx())
            }

            is TraeContextMenuPosition.TopEnd -> {
                if (containerSize == IntSize.Zero) return@with null
                // The right edge is aligned to the container end minus position.end, using the
                // parameter-derived width. For example, a 1000px container, a 360px menu and a
                // 32px end gives x = 608; a container that is too narrow pins x at 0.
                val x = (containerSize.width - fallbackMenuWidthPx - position.end.toPx()).coerceAtLeast(0f)
                IntOffset(x.roundToInt(), position.top.roundToPx())
            }

            is TraeContextMenuPosition.Anchored -> {
                if (containerSize == IntSize.Zero) return@with null
                val menuVisualHeightPx =
                    menuHeightPx - padding.top.toPx() - padding.bottom.toPx()
                // maxX is clamped to at least 0, and minX is clamped to at most maxX. This keeps
                // the coerceIn range valid, because coerceIn throws when min exceeds max; in a
                // narrow container both collapse to the same value.
                val maxX = (containerSize.width - menuWidthPx - position.horizontalMargin.toPx())
                    .coerceAtLeast(0f)
                val minX = position.horizontalMargin.toPx().coerceAtMost(maxX)
                // Centers the menu on anchorX. For example, anchorX 500 with a 360px menu gives
                // 320, which is then kept within the margins.
                val centeredX = position.anchorX - menuWidthPx / 2f
                val x = centeredX.coerceIn(minX, maxX)
                // Centers the visible card, without its top and bottom shadow padding, on anchorY.
                // The top padding is then subtracted, because the offset refers to the outer
                // padded box.
                val centeredY = position.anchorY - padding.top.toPx() - menuVisualHeightPx / 2f
                // A menu taller than the container gets maxY 0, so it is pinned to the top instead
                // of going off-screen.
                val maxY = (containerSize.height - menuHeightPx).coerceAtLeast(0f)
                val y = centeredY.coerceIn(0f, maxY)
                IntOffset(x.roundToInt(), y.roundToInt())
            }

            is TraeContextMenuPosition.AnchoredAboveEnd -> {
                if (containerSize == IntSize.Zero) return@with null
                val maxX = (containerSize.width - menuWidthPx - position.horizontalMargin.toPx())
                    .coerceAtLeast(0f)
                val minX = position.horizontalMargin.toPx().coerceAtMost(maxX)
                // The menu's right edge is aligned with the anchor circle's right edge (anchorX
                // plus anchorRadius), moved by endOffset.
                val endX = position.anchorX +
                    position.anchorRadius.toPx() +
                    position.endOffset.toPx()
                val x = (endX - menuWidthPx).coerceIn(minX, maxX)
                // The top of the anchor circle, raised by verticalGap. The outer box, including
                // bottom shadow padding, ends exactly there, and y is clamped to 0 when there is
                // not enough room above.
                val anchorTop = position.anchorCenterY -
                    position.anchorRadius.toPx() -
                    position.verticalGap.toPx()
                val maxY = (containerSize.height - menuHeightPx).coerceAtLeast(0f)
                val y = (anchorTop - menuHeightPx).coerceIn(0f, maxY)
                IntOffset(x.roundToInt(), y.roundToInt())
            }

            is TraeContextMenuPosition.AnchoredBottomEnd -> {
                if (containerSize == IntSize.Zero) return@with null
                // This mode uses the parameter-derived width, not the measured one, for both the
                // right-edge alignment and the margin bounds.
                val maxX = (containerSize.width - fallbackMenuWidthPx - position.horizontalMargin.toPx())
                    .coerceAtLeast(0f)
                val minX = position.horizontalMargin.toPx().coerceAtMost(maxX)
                val x = (position.anchorEndX - fallbackMenuWidthPx).coerceIn(minX, maxX).roundToInt()
                // The visible card's top sits on anchorBottomY. y is not clamped to the container,
                // so the menu can extend past the bottom.
                val y = (position.anchorBottomY - padding.top.toPx()).roundToInt()
                IntOffset(x, y)
            }
        }
    }
}

@Composable
private fun TraeContextMenuRow(
    item: TraeContextMenuItem,
    itemHeight: Dp,
    horizontalPadding: Dp,
    iconGap: Dp,
    iconSize: Dp,
    trailingGap: Dp,
    trailingExtra: Dp,
    textColor: Color,
) {
    // An explicit item.textColor wins; otherwise the color depends on enabled, with disabled items
    // using the theme's disabled text color.
    val resolvedTextColor = item.textColor
        ?: if (item.enabled) textColor else TraeTheme.colors.textTextDisabled
    // Keyed by item.key, so the interaction source is recreated when the item identity changes at
    // this slot.
    val interactionSource = remember(item.key) { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = itemHeight)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = item.enabled,
                onClick = item.onClick,
            )
            .semantics { selected = item.selected }
            .then(contentDescriptionModifier(item.contentDescription))
            .padding(
                start = horizontalPadding,
                end = horizontalPadding + trailingExtra,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading icon is tinted with iconTint or else the row's text color. The spacer after
        // it exists only when there is an icon.
        item.icon?.let {
            Image(
                painter = painterResource(it),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(item.iconTint ?: resolvedTextColor),
            )
            Spacer(modifier = Modifier.width(iconGap))
        }

        // A selected item with no custom trailing icon gets the built-in checkmark.
        val trailingIcon = item.trailingIcon ?: if (item.selected) Res.drawable.trae_cmp_checkmark else null

        // Text is shifted up by 1dp only when a leading icon exists.
        Text(
            text = item.text,
            modifier = Modifier
                .then(if (trailingIcon == null) Modifier else Modifier.weight(1f))
                .then(if (item.icon == null) Modifier else Modifier.offset(y = -1.dp)),
            color = resolvedTextColor,
            style = TraeTheme.typography.bodyBase,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // The trailing gap is added only when a trailing icon is shown. Without one, the text has
        // no weight and simply wraps to its content.
        trailingIcon?.let { resource ->
            Spacer(modifier = Modifier.width(trailingGap))
            Image(
                painter = painterResource(resource),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                colorFilter = when {
                    // The built-in checkmark is always tinted, using trailingIconTint or the text
                    // color. A custom trailing icon is tinted only when trailingIconTint is set;
                    // otherwise it is drawn in its own colors.
                    item.trailingIcon == null -> ColorFilter.tint(item.trailingIconTint ?: resolvedTextColor)
                    item.trailingIconTint != null -> ColorFilter.tint(item.trailingIconTint)
                    else -> null
                },
            )
        }
    }
}

/**
 * For a null description, returns the empty Modifier, so no semantics block is added to the chain.
 */
private fun contentDescriptionModifier(description: String?): Modifier =
    if (description == null) {
        Modifier
    } else {
        Modifier.semantics {
            contentDescription = description
        }
    }
