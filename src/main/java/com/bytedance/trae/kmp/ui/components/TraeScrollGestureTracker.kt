/*
 * Publishes scroll gesture events through a shared flow that can buffer 16 events beyond its
 * subscribers.
 */
package com.bytedance.trae.kmp.ui.components

import kotlinx.coroutines.flow.MutableSharedFlow

internal class TraeScrollGestureTracker {
    val events = MutableSharedFlow<TraeScrollGestureEvent>(extraBufferCapacity = 16)
}
