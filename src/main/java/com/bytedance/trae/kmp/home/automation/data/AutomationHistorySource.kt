/*
 * Identifies the history origin: Local, keyed by cliId, or the single Remote object.
 */
package com.bytedance.trae.kmp.home.automation.data

sealed interface AutomationHistorySource {
    data class Local(
        val cliId: String,
    ) : AutomationHistorySource

    data object Remote : AutomationHistorySource
}
