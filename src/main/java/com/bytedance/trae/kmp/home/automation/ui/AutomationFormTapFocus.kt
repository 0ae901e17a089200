/*
 * Clears focus when the user taps outside the name and prompt inputs. Events are read in the
 * Initial pass and may already be consumed, so this sees touches before children act on them, and
 * it consumes nothing itself. The bounds and the root offset are read through lambdas only after
 * the tap ends, so they reflect the latest layout.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.clearFocusOnTapOutside(
    focusManager: FocusManager,
    currentContentRoot: () -> Offset,
    currentNameInputBounds: () -> Rect?,
    currentPromptInputBounds: () -> Rect?,
) {
    val down =
        awaitFirstDown(
            requireUnconsumed = false,
            pass = PointerEventPass.Initial,
        )
    var isTapGesture = true
    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        val change =
            event.changes.firstOrNull { pointerInputChange ->
                pointerInputChange.id == down.id
            } ?: run {
                isTapGesture = false
                break
            }
        if ((change.position - down.position).getDistance() > viewConfiguration.touchSlop) {
            isTapGesture = false
        }
        if (change.isConsumed) {
            isTapGesture = false
        }
        if (!change.pressed) {
            break
        }
    }
    if (!isTapGesture) {
        return
    }
    // A down at (10, 20) with a root offset of (0, 100) is tested against the input bounds at (10,
    // 120).
    val tapPositionInRoot = down.position + currentContentRoot()
    val tappedInsideNameInput = currentNameInputBounds()?.contains(tapPositionInRoot) == true
    val tappedInsidePromptInput = currentPromptInputBounds()?.contains(tapPositionInRoot) == true
    if (tappedInsideNameInput || tappedInsidePromptInput) {
        return
    }
    focusManager.clearFocus()
}
