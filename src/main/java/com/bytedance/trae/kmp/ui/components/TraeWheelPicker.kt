/*
 * Builds a scrolling wheel picker in Compose. TraeWheelPickerGroup draws one rounded highlight
 * capsule behind a row of pickers. Each TraeWheelPicker is a snapping LazyColumn, padded so that
 * any item can rest at the vertical center, and each row gets a graphicsLayer transform based on
 * its distance from that center. Three effects share the list state: one plays haptic ticks during
 * user scrolls, one reports the centered value through onSelect once scrolling settles, and one
 * scrolls the list when the parent passes a new selection. When the parent feeds the reported
 * value back, the third effect sees that the centered row already matches and does nothing.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Row of wheel pickers drawn over a rounded capsule that highlights the centered item.
 */
@Composable
public fun TraeWheelPickerGroup(
    modifier: Modifier = Modifier,
    height: Dp = 184.dp,
    itemHeight: Dp = 32.dp,
    textStyle: TextStyle = TraeTheme.typography.bodyBase,
    content: @Composable RowScope.() -> Unit,
) {
    // The capsule uses the same height measurement as each picker's rows, so it lines up with the
    // centered item when both are given the same itemHeight and textStyle.
    val measuredItemHeight = rememberWheelPickerItemHeight(minHeight = itemHeight, textStyle = textStyle)
    Box(modifier = modifier.height(height), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = measuredItemHeight)
                .clip(RoundedCornerShape(999.dp))
                .background(TraeTheme.colors.bgBgOverlayL1),
        )
        // The row is declared after the capsule, so Box draws the pickers on top of the highlight.
        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            content()
        }
    }
}

/**
 * Single-column wheel picker that snaps to and selects the centered item.
 */
@Composable
public fun <T> TraeWheelPicker(
    itemCount: Int,
    selectedIndex: Int,
    itemValue: (Int) -> T,
    selectedValue: T,
    testTag: (T) -> String,
    text: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TraeTheme.typography.bodyBase,
    loopingRange: Int? = null,
    height: Dp = 184.dp,
    itemHeight: Dp = 32.dp,
) {
    // Because the content padding equals the space above the center slot, the item at
    // selectedIndex starts out centered.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)
    val coroutineScope = rememberCoroutineScope()
    // These updated-state holders let the long-lived effects keyed on listState read the newest
    // lambdas and value without restarting.
    val latestOnSelect = rememberUpdatedState(onSelect)
    val latestItemValue = rememberUpdatedState(itemValue)
    val latestSelectedValue = rememberUpdatedState(selectedValue)
    val hapticFeedback = LocalHapticFeedback.current
    val effectiveItemHeight = rememberWheelPickerItemHeight(minHeight = itemHeight, textStyle = textStyle)
    // This flag is set while the picker scrolls itself in response to a selection change, so that
    // jump plays no haptic ticks.
    var suppressHapticFeedback by remember { mutableStateOf(false) }
    // With a height of 184dp and an item height of 32dp, this gives 76dp above and below, which
    // lets the first and last items reach the center. The coerce keeps the padding at zero when an
    // item is taller than the picker.
    val verticalPadding = ((height - effectiveItemHeight) / 2).coerceAtLeast(0.dp)

    LaunchedEffect(listState, hapticFeedback) {
        var previousCenterIndex: Int? = null
        // The center index is computed only during user scrolling. snapshotFlow emits only when
        // the pair changes, so each new center arrives once.
        snapshotFlow {
            val isScrollInProgress = listState.isScrollInProgress && !suppressHapticFeedback
            val currentCenterIndex = if (isScrollInProgress) listState.centerItemIndex() else null
            isScrollInProgress to currentCenterIndex
        }
            .collect { (isScrollInProgress, currentCenterIndex) ->
                if (isScrollInProgress && currentCenterIndex != null) {
                    // The first center seen in a gesture only sets the baseline. A later move from
                    // 5 to 6 ticks, while 5 to 5 does not.
                    if (previousCenterIndex != null && previousCenterIndex != currentCenterIndex) {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.SegmentTick)
                    }
                    previousCenterIndex = currentCenterIndex
                } else {
                    // Clearing the baseline when scrolling stops makes the next gesture start
                    // without a tick.
                    previousCenterIndex = null
                }
            }
    }

    LaunchedEffect(listState) {
        // This flow yields an index only while the list is at rest, and filterNotNull drops the
        // scrolling states.
        snapshotFlow {
            val isScrollInProgress = listState.isScrollInProgress
            settledWheelCenterIndex(
                isScrollInProgress = isScrollInProgress,
                centeredIndex = if (isScrollInProgress) null else listState.centerItemIndex(),
            )
        }
            .filterNotNull()
            .collect { index ->
                val newValue = latestItemValue.value(index)
                // Settling on the value that is already selected, including after a programmatic
                // scroll, does not call onSelect.
                if (newValue != latestSelectedValue.value) {
                    latestOnSelect.value(newValue)
                }
            }
    }

    LaunchedEffect(selectedIndex, selectedValue) {
        val centeredIndex = listState.centerItemIndex()
        // When the centered row already shows the selection, for example after a user scroll that
        // was reported through onSelect, the list is not moved.
        if (centeredIndex != null && itemValue(centeredIndex) == selectedValue) {
            return@LaunchedEffect
        }

        // When looping, values repeat every loopingRange items, so the target is the copy closest
        // to the current position. This path requires selectedValue to be an Int that gives the
        // position within a cycle.
        val targetIndex =
            if (loopingRange != null && centeredIndex != null) {
                nearestLoopingIndex(
                    currentIndex = centeredIndex,
                    selectedTag = selectedValue as Int,
                    loopingRange = loopingRange,
                )
            } else {
                selectedIndex
            }
        // The finally block clears the flag even when the scroll is cancelled because a newer
        // selection restarted this effect.
        suppressHapticFeedback = true
        try {
            // The clamp keeps looping targets inside the list. itemCount must be at least 1,
            // because coerceIn rejects the empty range 0..-1.
            listState.scrollToItem(targetIndex.coerceIn(0, itemCount - 1))
        } finally {
            suppressHapticFeedback = false
        }
    }

    Box(modifier = modifier.height(height), contentAlignment = Alignment.Center) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(vertical = verticalPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = flingBehavior,
        ) {
            items(count = itemCount) { index ->
                val value = itemValue(index)
                // These reads of the list layout during composition make each row recompose as the
                // scroll moves.
                val itemDistance = listState.itemDistanceFromCenter(index)
                // Selection styling follows the row that is centered right now, so colors change
                // during a scroll, before onSelect runs.
                val isSelected = listState.centerItemIndex() == index
                val wheelTransform = TraeWheelTransform.forDistance(itemDistance)

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = effectiveItemHeight)
                        .graphicsLayer {
                            rotationX = wheelTransform.rotationX
                            scaleY = wheelTransform.scaleY
                            alpha = wheelTransform.alpha
                            transformOrigin = TransformOrigin.Center
                            cameraDistance = 8f
                        }
                        .clickable(
                            interactionSource = remember(index) { MutableInteractionSource() },
                            indication = null,
                        ) {
                            // A tap only scrolls the item to the center. The settle effect then
                            // reports the selection.
                            coroutineScope.launch {
                                listState.animateScrollToItem(index)
                            }
                        }
                        .clearAndSetSemantics {
                            this.testTag = testTag(value)
                            contentDescription = text(value)
                            this.selected = isSelected
                            onClick {
                                coroutineScope.launch {
                                    listState.animateScrollToItem(index)
                                }
                                true
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = text(value),
                        color = if (isSelected) TraeTheme.colors.textTextDefault else TraeTheme.colors.textTextTertiary,
                        style = textStyle,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * The row height is the larger of the requested minimum and the measured height of one line in
 * textStyle. For example, a 32dp minimum with 40dp text gives 40dp, so large fonts are not
 * clipped.
 */
@Composable
private fun rememberWheelPickerItemHeight(
    minHeight: Dp,
    textStyle: TextStyle,
): Dp {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // The measurement is redone only when the minimum, style, measurer or density changes.
    return remember(minHeight, textStyle, textMeasurer, density) {
        val measuredTextHeight = with(density) {
            textMeasurer
                .measure(
                    text = "Ag",
                    style = textStyle,
                )
                .size
                .height
                .toDp()
        }
        maxOf(minHeight, measuredTextHeight)
    }
}

/**
 * Returns the signed distance from the viewport center in item heights. For a viewport of
 * 0..368px, the center is 184. An item at offset 216 with size 64 has its center at 248, giving
 * 1.0. Rows that are not visible report 3.
 */
private fun LazyListState.itemDistanceFromCenter(index: Int): Float {
    val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return 3f
    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2f
    val itemCenter = itemInfo.offset + itemInfo.size / 2f
    return (itemCenter - viewportCenter) / itemInfo.size.coerceAtLeast(1)
}

/**
 * Uses integer pixel math to pick the visible item whose center is nearest the viewport center.
 * The first one wins ties, and the result is null when nothing is visible.
 */
private fun LazyListState.centerItemIndex(): Int? {
    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
    return layoutInfo.visibleItemsInfo.minByOrNull { itemInfo ->
        kotlin.math.abs(itemInfo.offset + itemInfo.size / 2 - viewportCenter)
    }?.index
}

private fun nearestLoopingIndex(
    currentIndex: Int,
    selectedTag: Int,
    loopingRange: Int,
): Int {
    // With a loopingRange of 12, a currentIndex of 27 and a selectedTag of 11, the base is 24 + 11
    // = 35. The candidates are 35, 23 and 47, so 23 wins at distance 4. Negative candidates are
    // dropped, and no upper bound is applied here.
    val baseIndex = currentIndex - currentIndex.mod(loopingRange) + selectedTag
    return listOf(
        baseIndex,
        baseIndex - loopingRange,
        baseIndex + loopingRange,
    )
        .filter { it >= 0 }
        .minBy { candidate -> kotlin.math.abs(candidate - currentIndex) }
}

/**
 * Returns 1 or -1 for the sign. Zero and NaN both return 0, because every comparison with NaN is
 * false.
 */
internal fun Float.getSign(): Float = when {
    this > 0f -> 1f
    this < 0f -> -1f
    else -> 0f
}

/**
 * Returns the centered item index only while the wheel is not scrolling.
 */
internal fun settledWheelCenterIndex(
    isScrollInProgress: Boolean,
    centeredIndex: Int?,
): Int? = if (isScrollInProgress) null else centeredIndex
