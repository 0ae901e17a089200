/*
 * Sealed result type, so a when over it covers every case with just Ready and NotReady.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class ComposeInputQueryResult {
    data class Ready(
        val items: List<ContextQueryItem>,
        val encoded: String,
    ) : ComposeInputQueryResult()

    /**
     * pendingSelections is an empty list when omitted.
     */
    data class NotReady(
        val reason: DataUnavailableReason,
        val pendingSelections: List<ProjectFileSelection> = emptyList(),
    ) : ComposeInputQueryResult()
}
