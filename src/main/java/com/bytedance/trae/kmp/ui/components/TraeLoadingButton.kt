/*
 * Draws a single-line text button that, while loading is true, shows a spinner in place of its
 * optional leading content. Enabled and loading are combined into one clickable flag that controls
 * both the click modifier and the accessibility disabled state. Clicks go through a remembered
 * click handler rather than calling onClick directly.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme

/**
 * Default colors depend only on enabled. With enabled = true and loading = true, the button keeps
 * its normal colors while ignoring taps.
 */
@Composable
fun TraeLoadingButton(
    text: String,
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = if (enabled) TraeTheme.colors.bgBgInvert else TraeTheme.colors.bgBgInvertDisabled,
    contentColor: Color = if (enabled) TraeTheme.colors.textTextOnaccent else TraeTheme.colors.textTextDisabled,
    height: Dp = 48.dp,
    shape: Shape = RoundedCornerShape(14.dp),
    horizontalPadding: Dp = 10.dp,
    textStyle: TextStyle = TraeTheme.typography.bodyBaseMd,
    indicatorSize: Dp = 18.dp,
    indicatorSpacing: Dp = 8.dp,
    leadingContent: (@Composable () -> Unit)? = null,
) {
    // Remembered so that the same handler instance receives every click across recompositions.
    val handler = remember { KmpClickHandler() }
    val interactionSource = remember { MutableInteractionSource() }
    // For example, enabled = true and loading = true give false, so clicks stay off until loading
    // ends.
    val clickable = enabled && !loading
    // While loading, the spinner tinted with contentColor replaces leadingContent. Otherwise
    // leading is leadingContent and may be null.
    val leading = when {
        loading -> {
            {
                TraeActivityIndicator(
                    modifier = Modifier.size(indicatorSize),
                    color = contentColor
                )
            }
        }
        else -> leadingContent
    }

    Box(
        modifier = modifier
            .heightIn(min = height)
            .clip(shape)
            .background(containerColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = clickable
            ) {
                handler.tryHandle(onClick)
            }
            .semantics(mergeDescendants = true) {
                // This is the same condition as !clickable, so assistive services report the
                // button as disabled exactly when taps are ignored.
                if (!enabled || loading) disabled()
            },
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (leading != null) {
                // When leadingContent is given, it sits in the same indicatorSize box as the
                // spinner, so the text does not move when loading toggles.
                Box(modifier = Modifier.size(indicatorSize), contentAlignment = Alignment.Center) {
                    leading()
                }
                Spacer(modifier = Modifier.width(indicatorSpacing))
            }
            // The text is capped at one line and ends with an ellipsis when it overflows.
            Text(
                text = text,
                color = contentColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle
            )
        }
    }
}
