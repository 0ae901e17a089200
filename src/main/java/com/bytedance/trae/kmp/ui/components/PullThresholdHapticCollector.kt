/*
 * Watches the pull distance and plays one haptic tick each time the pull moves past the refresh
 * threshold. The shared boolean ref remembers whether the previous value was already beyond the
 * threshold, so the tick comes only on the crossing. It also comes only while the pull is enabled
 * and no refresh is running, either internal or externally started.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects pull distance and emits a one-shot haptic when the pull crosses
 * the refresh threshold.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class PullThresholdHapticCollector(
    private val pullToRefreshState: PullToRefreshState,
    private val wasBeyondRefreshThreshold: Ref.BooleanRef,
    private val hapticFeedback: HapticFeedback,
    private val latestEnabled: State<Boolean>,
    private val latestRefreshing: State<Boolean>,
    private val externallyStartedRefresh: MutableState<Boolean>,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        val refreshTriggered = value > pullToRefreshState.positionalThreshold
        if (
            refreshTriggered &&
            !wasBeyondRefreshThreshold.element &&
            latestEnabled.value &&
            !latestRefreshing.value &&
            !externallyStartedRefresh.value
        ) {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.GestureThresholdActivate)
        }
        // This is updated on every value, even when the haptic is suppressed. With a threshold of
        // 80, the values 50, 90, 95 fire once, at 90. Dropping to 70 and then rising to 85 fires
        // again.
        wasBeyondRefreshThreshold.element = refreshTriggered
    }
}
