/*
 * Starts a background prefetch of the shared repository's credential.
 */
package com.bytedance.trae.conversation.voice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AsrCredentialWarmup {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later warmups.
     */
    private val runner = AsrCredentialWarmupRunner(
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
        { AsrCredentialRepository.shared.getCredential(AsrCredentialFetchTrigger.PREFETCH) }
    )

    fun warmup() {
        runner.warmup()
    }
}
