/*
 * Watches one touch gesture and sends HideKeyboard at most once, when the first pointer drags
 * vertically past touch slop while search results are showing; it returns once every pointer has
 * lifted.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceUiState
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.awaitHideKeyboard(
    latestState: State<MySpaceUiState>,
    latestOnAction: State<(MySpaceAction) -> Unit>,
) {
    // requireUnconsumed = false lets the gesture start even when a child has already consumed the
    // down event.
    val down = awaitFirstDown(requireUnconsumed = false)
    var verticalDragHandledThisGesture = false
    do {
        val event = awaitPointerEvent()
        // Only the pointer that went down first is tracked; if it is missing from this event, the
        // check is skipped.
        val trackedChange = event.changes.firstOrNull { change -> change.id == down.id }
        // The state is read on each event, so a change to search results mid-gesture takes effect;
        // with a touch slop of 8 px, a 10 px vertical move fires.
        if (!verticalDragHandledThisGesture &&
            trackedChange != null &&
            abs(trackedChange.position.y - down.position.y) > viewConfiguration.touchSlop &&
            latestState.value.isShowingSearchResults
        ) {
            latestOnAction.value(MySpaceAction.HideKeyboard)
            verticalDragHandledThisGesture = true
        }
    } while (event.changes.any { change -> change.pressed })
}
