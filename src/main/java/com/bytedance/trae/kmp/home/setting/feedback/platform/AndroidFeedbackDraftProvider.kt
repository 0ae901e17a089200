/*
 * Holds one feedback draft lifecycle for the whole process, whose coroutines run on a supervisor
 * scope on the Default dispatcher.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDraftLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

internal object AndroidFeedbackDraftProvider {
    private val processScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val lifecycle = FeedbackDraftLifecycle(ownerScope = processScope)

    /**
     * The lifecycle is closed before its scope is cancelled; the same closed instance stays in
     * lifecycle afterwards.
     */
    fun shutdown() {
        lifecycle.close()
        processScope.cancel()
    }
}
