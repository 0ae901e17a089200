/*
 * Adds pull-to-refresh and end-of-list pagination to lazy lists and grids. TraePullToRefreshBox
 * keeps Material's pull state and the caller's isRefreshing flag in step, moves the content and
 * spinner with the pull, and provides a TraeScrollGestureTracker to its content through a
 * composition local. Each TraeLoadMoreEffect overload wraps its LazyListState or LazyGridState in
 * a TraeLazyLoadMoreState and hands it to ObserveLoadMore. ObserveLoadMore runs effects that feed
 * a shared TraeLoadMoreSession from drag events and scroll snapshots. The overload then returns a
 * lambda that the caller invokes inside its lazy content to append the footer item.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * The footer gets this fixed key only while the next page is loading; otherwise the key is null
 * and the lazy layout uses its default key.
 */
private const val PaginationLoadingFooterKey = "trae-pagination-loading-footer"
/**
 * Passed as the pull state's positionalThreshold; the haptic effect compares the pull offset
 * against that threshold.
 */
private val RefreshThreshold = 28.dp
private val LoadingIndicatorSize = 20.dp
private val PaginationLoadingVerticalPadding = 12.dp
private val PaginationBottomSpacing = 24.dp
/**
 * The shortest time a spinner started by the user's pull stays visible, even if the caller
 * finishes sooner.
 */
private val MinimumUserRefreshVisibleDuration = 700.milliseconds

/**
 * Null outside a TraePullToRefreshBox, which makes ObserveLoadMore fall back to the lazy state's
 * interaction stream.
 */
private val LocalTraeScrollGestureTracker =
    staticCompositionLocalOf<TraeScrollGestureTracker?> { null }

/**
 * Pull-to-refresh container built on Material's pull-to-refresh state, with a Trae activity
 * indicator that moves together with the content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TraePullToRefreshBox(
    isRefreshing: Boolean,
    enabled: Boolean,
    onRefresh: () -> Unit,
    indicatorContentDescription: String,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Remembered once, so the pointerInput key and the instance provided to nested observers stay
    // the same across recompositions.
    val scrollGestureTracker = remember { TraeScrollGestureTracker() }
    val latestEnabled = rememberUpdatedState(enabled)
    val latestIsRefreshing = rememberUpdatedState(isRefreshing)
    val latestOnRefresh = rememberUpdatedState(onRefresh)
    val hapticFeedback = LocalHapticFeedback.current
    // True while the current refresh was started by the caller's isRefreshing flag.
    val startedExternally = remember { mutableStateOf(false) }
    // When a refresh started by the user's pull began, so it can stay visible for a minimum time.
    val userRefreshStartedAt = remember { mutableStateOf<TimeMark?>(null) }
    // The enabled check reads the updated-state cell, so a change to enabled takes effect without
    // recreating the pull state.
    val pullToRefreshState = rememberPullToRefreshState(
        positionalThreshold = RefreshThreshold,
        enabled = { latestEnabled.value },
    )
    val density = LocalDensity.current
    // Used to place the spinner one indicator height above the translated content.
    val loadingIndicatorSizePx = with(density) { LoadingIndicatorSize.toPx() }
    // Follow the pull directly; settle with a spring once refreshing.
    val indicatorOffset by animateFloatAsState(
        targetValue = pullToRefreshState.verticalOffset,
        animationSpec =
            if (pullToRefreshState.isRefreshing) {
                // Chosen only while the pull state is refreshing, so the offset eases to its
                // resting position.
                spring(dampingRatio = Spring.DampingRatioNoBouncy)
            } else {
                // While dragging, snap makes the content follow the finger with no lag.
                snap()
            },
        label = "trae-pull-to-refresh-offset",
    )

    LaunchedEffect(pullToRefreshState, hapticFeedback) {
        // Give haptic feedback once each time a user pull crosses the refresh threshold.
        var hasCrossedThreshold = false
        snapshotFlow { pullToRefreshState.verticalOffset }
            .collect { verticalOffset ->
                val crossed = verticalOffset >= pullToRefreshState.positionalThreshold
                // Fires only on the rising edge. With a 28dp threshold, offsets of 10, 30 and then
                // 35dp give one vibration at 30; dropping below 28 clears the flag so the next
                // crossing vibrates again.
                if (crossed &&
                    !hasCrossedThreshold &&
                    latestEnabled.value &&
                    !latestIsRefreshing.value &&
                    !startedExternally.value
                ) {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                }
                hasCrossedThreshold = crossed
            }
    }

    // Keyed on the pull state's refreshing flag, so each flip restarts this effect and cancels a
    // pending delay from the previous run.
    LaunchedEffect(pullToRefreshState, pullToRefreshState.isRefreshing) {
        // A refresh started by the user's pull requests the caller's refresh here.
        if (
            pullToRefreshState.isRefreshing &&
            !startedExternally.value &&
            !latestIsRefreshing.value
        ) {
            // Recorded so the mirroring effect below can hold the spinner until the minimum
            // visible time has passed.
            userRefreshStartedAt.value = TimeSource.Monotonic.markNow()
            latestOnRefresh.value()
            // If the caller never reports refreshing, the refresh ends after the minimum visible
            // time. A change of the pull state's refreshing flag cancels this wait.
            delay(MinimumUserRefreshVisibleDuration)
            // If the caller now reports refreshing, the refresh is left running; the caller's flag
            // returning to false ends it in the mirroring effect.
            if (!latestIsRefreshing.value) {
                pullToRefreshState.endRefresh()
                userRefreshStartedAt.value = null
            }
        }
        // Once the pull state is idle, the next refresh is again treated as user-started unless
        // the caller starts it.
        if (!pullToRefreshState.isRefreshing) startedExternally.value = false
    }

    LaunchedEffect(pullToRefreshState, isRefreshing) {
        // Mirror the caller's refreshing flag into the pull state.
        if (isRefreshing && !pullToRefreshState.isRefreshing) {
            // Set before startRefresh so that, when the effect above restarts, it sees an external
            // refresh and does not call onRefresh.
            startedExternally.value = true
            pullToRefreshState.startRefresh()
        } else if (!isRefreshing && pullToRefreshState.isRefreshing) {
            if (!startedExternally.value) {
                val startedAt = userRefreshStartedAt.value
                if (startedAt != null) {
                    // For example, a user refresh started 300 ms ago waits another 400 ms; after
                    // 900 ms the remainder is negative and the refresh ends at once.
                    val remaining = MinimumUserRefreshVisibleDuration - startedAt.elapsedNow()
                    if (remaining.isPositive()) {
                        delay(remaining)
                    }
                }
            }
            // Externally started refreshes skip the wait and end as soon as the caller's flag
            // clears.
            pullToRefreshState.endRefresh()
            userRefreshStartedAt.value = null
        }
    }

    Box(
        modifier =
            modifier
                .fillMaxSize()
                .pointerInput(scrollGestureTracker) {
                    // Report each drag's start and stop to nested load-more observers.
                    awaitEachGesture { trackPullGesture(scrollGestureTracker) }
                }
                .nestedScroll(pullToRefreshState.nestedScrollConnection),
    ) {
        // Lets load-more observers inside the content read pointer contact from this box.
        CompositionLocalProvider(LocalTraeScrollGestureTracker provides scrollGestureTracker) {
            // Translating this inner box moves only the content, leaving the spinner to be
            // positioned on its own.
            Box(
                Modifier.fillMaxSize().graphicsLayer { translationY = indicatorOffset },
            ) {
                content()
            }
        }
        // The spinner shows while the content is pulled down or while the caller reports
        // refreshing, even before the pull state catches up.
        if (pullToRefreshState.verticalOffset > 0f || isRefreshing) {
            TraeActivityIndicator(
                Modifier
                    .align(Alignment.TopCenter)
                    // Keep the spinner just above the translated content.
                    .graphicsLayer {
                        // With a 20dp indicator at density 2 (40 px) and an offset of 100 px, the
                        // spinner spans 60 to 100 px and ends where the content begins; at offset
                        // 0 it sits fully above the top.
                        translationY = indicatorOffset - loadingIndicatorSizePx
                    }
                    .size(LoadingIndicatorSize)
                    .semantics { contentDescription = indicatorContentDescription },
                TraeTheme.colors.bgBgInvertActive,
            )
        }
    }
}

/**
 * Observes the list for pagination and returns the footer item to append: a loading indicator
 * while the next page loads, bottom spacing otherwise.
 */
@Composable
fun TraeLoadMoreEffect(
    state: LazyListState,
    enabled: Boolean,
    hasNextPage: Boolean,
    isLoadingNextPage: Boolean,
    onLoadMore: () -> Unit,
    indicatorContentDescription: String,
    loadWhenInitialContentIsNearEnd: Boolean = false,
): LazyListScope.() -> Unit {
    // Read the latest values when the footer item is emitted, so the returned lambda can stay
    // remembered across recompositions.
    val latestIsLoadingNextPage = rememberUpdatedState(isLoadingNextPage)
    // Read when the returned lambda runs, so the footer shows the current description even though
    // the lambda was created earlier.
    val latestIndicatorContentDescription = rememberUpdatedState(indicatorContentDescription)

    // Runs the pagination effects for this list; the footer below depends only on the loading
    // flag.
    ObserveLoadMore(
        state = listLoadMoreState(state),
        enabled = enabled,
        hasNextPage = hasNextPage,
        isLoadingNextPage = isLoadingNextPage,
        onLoadMore = onLoadMore,
        loadWhenInitialContentIsNearEnd = loadWhenInitialContentIsNearEnd,
    )

    // The caller must call this inside its LazyListScope, after its own items, for the footer to
    // appear at the end.
    return {
        item(
            key = if (latestIsLoadingNextPage.value) PaginationLoadingFooterKey else null,
        ) {
            TraeLoadMoreFooter(
                isLoading = latestIsLoadingNextPage.value,
                indicatorContentDescription = latestIndicatorContentDescription.value,
            )
        }
    }
}

/**
 * Grid overload with the same behaviour; the footer spans the full line, so it takes a whole row
 * rather than one cell.
 */
@Composable
fun TraeLoadMoreEffect(
    state: LazyGridState,
    enabled: Boolean,
    hasNextPage: Boolean,
    isLoadingNextPage: Boolean,
    onLoadMore: () -> Unit,
    indicatorContentDescription: String,
    loadWhenInitialContentIsNearEnd: Boolean = false,
): LazyGridScope.() -> Unit {
    val latestIsLoadingNextPage = rememberUpdatedState(isLoadingNextPage)
    val latestIndicatorContentDescription = rememberUpdatedState(indicatorContentDescription)

    ObserveLoadMore(
        state = gridLoadMoreState(state),
        enabled = enabled,
        hasNextPage = hasNextPage,
        isLoadingNextPage = isLoadingNextPage,
        onLoadMore = onLoadMore,
        loadWhenInitialContentIsNearEnd = loadWhenInitialContentIsNearEnd,
    )

    return {
        item(
            key = if (latestIsLoadingNextPage.value) PaginationLoadingFooterKey else null,
            span = { GridItemSpan(maxLineSpan) },
        ) {
            TraeLoadMoreFooter(
                isLoading = latestIsLoadingNextPage.value,
                indicatorContentDescription = latestIndicatorContentDescription.value,
            )
        }
    }
}

/**
 * Runs up to three effects against one TraeLoadMoreSession: an optional check on the first layout,
 * a drag-event collector and a scroll-snapshot collector.
 */
@Composable
private fun ObserveLoadMore(
    state: TraeLazyLoadMoreState,
    enabled: Boolean,
    hasNextPage: Boolean,
    isLoadingNextPage: Boolean,
    onLoadMore: () -> Unit,
    loadWhenInitialContentIsNearEnd: Boolean,
) {
    val scrollGestureTracker = LocalTraeScrollGestureTracker.current
    // A new session is created whenever a different list or grid state is passed in, so progress
    // is never shared between states.
    val loadMoreSession = remember(state.identity) { TraeLoadMoreSession() }
    // LaunchedEffect does not restart after recomposition, so these long-lived observers read the
    // newest caller state through Compose-owned snapshot cells.
    val latestEnabled = rememberUpdatedState(enabled)
    val latestHasNextPage = rememberUpdatedState(hasNextPage)
    val latestIsLoadingNextPage = rememberUpdatedState(isLoadingNextPage)
    val latestOnLoadMore = rememberUpdatedState(onLoadMore)

    // Optionally request the next page when the first laid-out content already reaches the end.
    LaunchedEffect(state.identity, enabled, hasNextPage, loadWhenInitialContentIsNearEnd) {
        // This check is skipped when the caller has not asked for it or when there is nothing to
        // load.
        if (!loadWhenInitialContentIsNearEnd || !enabled || !hasNextPage) return@LaunchedEffect
        // Suspends until the layout reports more than one item; for 0 or 1 items the flow yields
        // null and keeps waiting.
        val isNearEnd =
            snapshotFlow { if (state.totalItemsCount() > 1) state.isNearEnd() else null }
                .first { nearEnd -> nearEnd != null }
        // The values are checked again through the updated-state cells because the caller may have
        // changed them while the effect was suspended.
        if (isNearEnd == true &&
            latestEnabled.value &&
            latestHasNextPage.value &&
            !latestIsLoadingNextPage.value
        ) {
            latestOnLoadMore.value()
        }
    }

    // Prefer pointer events from an enclosing TraePullToRefreshBox; otherwise fall back to the
    // state's interaction stream.
    LaunchedEffect(state.identity, scrollGestureTracker) {
        // Without an enclosing box, the state's own drag interactions drive the session.
        if (scrollGestureTracker == null) {
            state.interactions.collect(
                DragInteractionCollector(
                    loadMoreSession, state, latestEnabled, latestHasNextPage, latestIsLoadingNextPage, latestOnLoadMore,
                ),
            )
        } else {
            scrollGestureTracker.events.collect(
                DragGestureCollector(
                    loadMoreSession, state, latestEnabled, latestHasNextPage, latestIsLoadingNextPage, latestOnLoadMore,
                ),
            )
        }
    }

    // snapshotFlow emits a new snapshot whenever any scroll reading or caller flag it reads
    // changes, and skips values equal to the last one.
    LaunchedEffect(state.identity) {
        snapshotFlow {
            state.snapshot(latestEnabled.value, latestHasNextPage.value, latestIsLoadingNextPage.value)
        }.collect(ScrollSnapshotCollector(loadMoreSession, latestOnLoadMore))
    }
}

@Composable
private fun TraeLoadMoreFooter(
    isLoading: Boolean,
    indicatorContentDescription: String,
) {
    // A spinner is shown during loading; otherwise plain bottom spacing is shown.
    if (isLoading) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = PaginationLoadingVerticalPadding),
            contentAlignment = Alignment.Center,
        ) {
            TraeActivityIndicator(
                Modifier
                    .size(LoadingIndicatorSize)
                    .semantics { contentDescription = indicatorContentDescription },
                TraeTheme.colors.bgBgInvertActive,
            )
        }
    } else {
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(PaginationBottomSpacing)
                // Spacing only; hidden from accessibility.
                .clearAndSetSemantics {},
        )
    }
}

/**
 * Packs the current scroll readings and caller flags into one value. It is called inside
 * snapshotFlow so that every state it reads is tracked.
 */
internal fun TraeLazyLoadMoreState.snapshot(
    enabled: Boolean,
    hasNextPage: Boolean,
    loading: Boolean,
): TraeLoadMoreSnapshot =
    TraeLoadMoreSnapshot(
        isScrolling = isScrollInProgress(),
        isNearEnd = isNearEnd(),
        scrolledForward = lastScrolledForward(),
        firstVisibleItemIndex = firstVisibleItemIndex(),
        firstVisibleItemScrollOffset = firstVisibleItemScrollOffset(),
        enabled = enabled,
        hasNextPage = hasNextPage,
        isLoadingNextPage = loading,
        canScrollBackward = canScrollBackward(),
    )

/**
 * Adapts a LazyListState through lambdas so each reading stays a live state read. Near end means
 * the last visible index is at least total minus 2: with 10 items, index 8 counts and 7 does not.
 * With no items, -1 >= -2 also counts as near end.
 */
private fun listLoadMoreState(state: LazyListState): TraeLazyLoadMoreState =
    TraeLazyLoadMoreState(
        identity = state,
        interactions = state.interactionSource.interactions,
        isScrollInProgress = { state.isScrollInProgress },
        lastScrolledForward = { state.lastScrolledForward },
        firstVisibleItemIndex = { state.firstVisibleItemIndex },
        firstVisibleItemScrollOffset = { state.firstVisibleItemScrollOffset },
        isNearEnd = {
            val layoutInfo = state.layoutInfo
            (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) >= layoutInfo.totalItemsCount - 2
        },
        canScrollBackward = { state.canScrollBackward },
        totalItemsCount = { state.layoutInfo.totalItemsCount },
    )

/**
 * Grid version of the same adapter; the near-end rule uses grid item indices, not rows.
 */
private fun gridLoadMoreState(state: LazyGridState): TraeLazyLoadMoreState =
    TraeLazyLoadMoreState(
        identity = state,
        interactions = state.interactionSource.interactions,
        isScrollInProgress = { state.isScrollInProgress },
        lastScrolledForward = { state.lastScrolledForward },
        firstVisibleItemIndex = { state.firstVisibleItemIndex },
        firstVisibleItemScrollOffset = { state.firstVisibleItemScrollOffset },
        isNearEnd = {
            val layoutInfo = state.layoutInfo
            (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) >= layoutInfo.totalItemsCount - 2
        },
        canScrollBackward = { state.canScrollBackward },
        totalItemsCount = { state.layoutInfo.totalItemsCount },
    )
