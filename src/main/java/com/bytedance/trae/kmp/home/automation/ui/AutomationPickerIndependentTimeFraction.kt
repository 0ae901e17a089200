/*
 * Supplies the float animation spec for a transition over AutomationExpandedPicker states: a 250
 * ms tween with FastOutSlowInEasing, the same for every segment whatever its initial and target
 * states.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

private object AutomationPickerIndependentTimeFraction {
    @Composable
    operator fun Transition.Segment<AutomationExpandedPicker>.invoke(): FiniteAnimationSpec<Float> {
        return tween(
            durationMillis = 250,
            easing = FastOutSlowInEasing,
        )
    }
}
