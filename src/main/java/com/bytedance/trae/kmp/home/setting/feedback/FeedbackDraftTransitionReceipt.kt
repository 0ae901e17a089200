/*
 * Lets a caller suspend until a queued account transition completes, through a wrapped
 * CompletableDeferred.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.coroutines.CompletableDeferred

class FeedbackDraftTransitionReceipt internal constructor(
    private val completion: CompletableDeferred<Unit>
) {
    suspend fun await() {
        completion.await()
    }
}
