/*
 * Draws a 64 by 28 dp pill-shaped toggle: the track uses the success colour when checked, and a
 * white 40 by 24 dp thumb sits at the end side when checked and at the start side otherwise. A tap
 * sends the inverted value to onCheckedChange only when enabled and clickable are both true, and
 * it passes through a remembered click handler first. The switch keeps no state of its own, so the
 * caller must pass the new value back as checked before the switch moves.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme

@Composable
fun TraeSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    clickable: Boolean = true,
) {
    // Remembered so the same handler instance lasts across recompositions.
    val clickHandler = remember { KmpClickHandler() }
    val trackColor = if (checked) TraeTheme.colors.statusSuccessDefault else TraeTheme.colors.bgBgOverlayL3
    // The whole track is the tap target and shows no ripple. It drops to 30% alpha only when
    // enabled is false, not when only clickable is false.
    Box(
        modifier = modifier
            .width(64.dp)
            .height(28.dp)
            .alpha(if (enabled) 1f else 0.3f)
            .clip(RoundedCornerShape(14.dp))
            .background(trackColor)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    if (clickable && enabled) {
                        // Sends the inverse of the checked value from this composition, so checked
                        // false sends true.
                        clickHandler.tryHandle { onCheckedChange(!checked) }
                    }
                },
            )
            .semantics {
                this.toggleableState = if (checked) ToggleableState.On else ToggleableState.Off
                stateDescription = if (checked) "On" else "Off"
                // Marked disabled when either flag blocks taps, which matches the onClick guard.
                if (!enabled || !clickable) {
                    disabled()
                }
            },
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 2.dp),
        ) {
            // Padding leaves 60 dp inside the 64 dp track, so the thumb moves 20 dp between sides.
            // Its 24 dp height centred in 28 dp leaves 2 dp above and below.
            Box(
                modifier = Modifier
                    .align(if (checked) Alignment.CenterEnd else Alignment.CenterStart)
                    .width(40.dp)
                    .height(24.dp)
                    .background(
                        TraeTheme.colors.specialWhite,
                        RoundedCornerShape(12.dp),
                    ),
            )
        }
    }
}
