/*
 * Wraps skeleton content in a pull-to-refresh container that slides the content down and shows a
 * TraeActivityIndicator in the gap above it. A pull-to-refresh state object drives everything, and
 * three effects watch it: one gives haptic feedback at the threshold, one calls onRefresh when the
 * user's pull starts a refresh, and one keeps the state matched to the caller's refreshing flag.
 * Two remembered values are shared between the effects: whether the current refresh was started
 * from outside, and when a user-started refresh began. Content gets the shared offset through
 * TraePullRefreshSkeletonScope.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.Spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.coroutines.delay

/**
 * TraePullRefreshSkeleton 为骨架屏专用的下拉刷新容器。
 *
 * 内容下拉时通过 graphicsLayer 将内容整体向下平移，露出顶部的 TraeActivityIndicator。
 *
 * 当 refreshing=true 时由外部启动刷新，指示器保持显示；
 * 用户下拉触发的刷新至少保持 SkeletonMinimumUserRefreshVisibleDuration 才结束。
 */
private val SkeletonRefreshThreshold = 28.dp
private val SkeletonLoadingIndicatorSize = 20.dp
/**
 * Keeps the indicator from flashing: a user refresh whose refreshing flag clears quickly still
 * stays on screen for this long.
 */
private val SkeletonMinimumUserRefreshVisibleDuration = 700.milliseconds

@Composable
fun TraePullRefreshSkeleton(
    refreshing: Boolean,
    enabled: Boolean,
    onRefresh: () -> Unit,
    indicatorContentDescription: String,
    indicatorOffset: Dp,
    modifier: Modifier = Modifier,
    content: @Composable TraePullRefreshSkeletonScope.() -> Unit
) {
    val latestEnabled = rememberUpdatedState(enabled)
    val latestRefreshing = rememberUpdatedState(refreshing)
    val latestOnRefresh = rememberUpdatedState(onRefresh)
    val hapticFeedback = LocalHapticFeedback.current
    // Set before startRefresh, so the onRefresh effect sees it when isRefreshing turns true and
    // does not call onRefresh for a refresh the caller began.
    val isExternallyRefreshing = remember { mutableStateOf(false) }
    // Stays null for external refreshes, so the minimum visible time applies only to pulls.
    val userRefreshStartedAt = remember { mutableStateOf<TimeMark?>(null) }
    val pullToRefreshState = rememberPullToRefreshState(SkeletonRefreshThreshold) { latestEnabled.value }

    val verticalOffset = pullToRefreshState.verticalOffset
    val animatedVerticalOffset by animateFloatAsState(
        targetValue = verticalOffset,
        animationSpec = if (pullToRefreshState.isRefreshing) {
            // While refreshing, the offset springs to its resting position; during a drag it snaps
            // so the content follows the finger without lag.
            spring(dampingRatio = Spring.DampingRatioNoBouncy)
        } else {
            snap()
        },
        label = "trae-skeleton-pull-to-refresh-offset",
    )
    val verticalOffsetModifier = Modifier.graphicsLayer {
        translationY = animatedVerticalOffset
    }

    // Haptic feedback once when the pull crosses the refresh threshold.
    LaunchedEffect(pullToRefreshState, hapticFeedback) {
        // Local to this coroutine, so the haptic fires only on the upward crossing, not on every
        // frame above the threshold.
        var wasAbovePositionalThreshold = false
        snapshotFlow { pullToRefreshState.verticalOffset }.collect { offset ->
            val isAbovePositionalThreshold = offset > pullToRefreshState.positionalThreshold
            if (
                isAbovePositionalThreshold &&
                !wasAbovePositionalThreshold &&
                latestEnabled.value &&
                !latestRefreshing.value &&
                !isExternallyRefreshing.value
            ) {
                hapticFeedback.performHapticFeedback(HapticFeedbackType.GestureThresholdActivate)
            }
            wasAbovePositionalThreshold = isAbovePositionalThreshold
        }
    }

    // A refresh started by the user's pull notifies onRefresh.
    LaunchedEffect(pullToRefreshState, pullToRefreshState.isRefreshing) {
        if (
            pullToRefreshState.isRefreshing &&
            !isExternallyRefreshing.value &&
            !latestRefreshing.value
        ) {
            // Marked before onRefresh runs, so the minimum-duration countdown starts when the
            // refresh begins.
            userRefreshStartedAt.value = TimeSource.Monotonic.markNow()
            latestOnRefresh.value()
        }
        // Clearing the flag once a refresh ends lets the next pull count as the user's again.
        if (!pullToRefreshState.isRefreshing) {
            isExternallyRefreshing.value = false
        }
    }

    // Keeps the pull state in sync with the external refreshing flag.
    LaunchedEffect(pullToRefreshState, pullToRefreshState.isRefreshing, refreshing) {
        // Keyed on isRefreshing as well as refreshing, so the state is checked again after each
        // start or end, not only when the flag changes.
        if (refreshing && !pullToRefreshState.isRefreshing) {
            isExternallyRefreshing.value = true
            pullToRefreshState.startRefresh()
        } else if (!refreshing && pullToRefreshState.isRefreshing) {
            if (!isExternallyRefreshing.value) {
                // Worked case: if refreshing goes false 300 ms after the pull, 700 − 300 leaves
                // 400 ms to wait; after 900 ms the result is negative and there is no delay.
                val visibleDurationRemaining = userRefreshStartedAt.value?.let { startedAt ->
                    SkeletonMinimumUserRefreshVisibleDuration - startedAt.elapsedNow()
                }
                if (visibleDurationRemaining?.isPositive() == true) {
                    delay(visibleDurationRemaining)
                }
            }
            // userRefreshStartedAt is cleared only after the delay, so an early end still waits
            // out the full minimum time.
            pullToRefreshState.endRefresh()
            userRefreshStartedAt.value = null
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(pullToRefreshState.nestedScrollConnection),
        contentAlignment = Alignment.TopStart,
    ) {
        content(TraePullRefreshSkeletonScope(verticalOffsetModifier))
        // The refreshing check keeps the indicator shown during an external refresh even before
        // the offset has moved.
        if (pullToRefreshState.verticalOffset > 0f || refreshing) {
            TraeActivityIndicator(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .graphicsLayer {
                        // Subtracting the height puts the indicator's bottom edge at
                        // indicatorOffset plus the pull. With a density of 1, indicatorOffset 8dp
                        // and a 28dp pull give 8 + 28 − 20 = 16.
                        translationY = indicatorOffset.toPx() + animatedVerticalOffset - size.height
                    }
                    .size(SkeletonLoadingIndicatorSize)
                    .semantics { contentDescription = indicatorContentDescription },
                color = TraeTheme.colors.bgBgInvertActive,
            )
        }
    }
}
