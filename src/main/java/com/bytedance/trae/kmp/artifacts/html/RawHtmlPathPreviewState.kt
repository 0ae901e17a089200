/*
 * Preview lifecycle states, each tagged with a generation number. Only Ready carries a session and
 * a flag saying whether sharing is offered.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface RawHtmlPathPreviewState {
    data class Preparing(val generation: Long) : RawHtmlPathPreviewState
    data class Ready(
        val generation: Long,
        val session: RawHtmlPathSession,
        val canShare: Boolean = false,
    ) : RawHtmlPathPreviewState
    data class Failed(val generation: Long) : RawHtmlPathPreviewState
}
