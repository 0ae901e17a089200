/*
 * Result of preparing a raw HTML path: either a ready session or a failure reason.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface RawHtmlPathPrepareResult {
    data class Ready(val session: RawHtmlPathSession) : RawHtmlPathPrepareResult
    data class Failed(val reason: String) : RawHtmlPathPrepareResult
}
