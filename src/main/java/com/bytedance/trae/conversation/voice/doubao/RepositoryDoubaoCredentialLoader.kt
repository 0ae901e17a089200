/*
 * Fetches an ASR credential off the calling thread. Each load call launches a coroutine on a
 * shared IO scope and asks the shared credential repository with a trigger chosen from
 * forceRefresh. It then passes the result to the callback, which runs on an IO thread, not the
 * caller's.
 */
package com.bytedance.trae.conversation.voice.doubao

import com.bytedance.trae.conversation.voice.AsrCredentialFailure
import com.bytedance.trae.conversation.voice.AsrCredentialFetchTrigger
import com.bytedance.trae.conversation.voice.AsrCredentialRepository
import com.bytedance.trae.conversation.voice.AsrCredentialResult

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object RepositoryDoubaoCredentialLoader : DoubaoCredentialLoader {
    /**
     * SupervisorJob keeps one failed load from cancelling the scope and every later load.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun load(
        forceRefresh: Boolean,
        callback: (AsrCredentialResult) -> Unit,
    ) {
        scope.launch {
            val result =
                try {
                    val trigger =
                        if (forceRefresh) {
                            AsrCredentialFetchTrigger.FORCE_REFRESH
                        } else {
                            AsrCredentialFetchTrigger.TRANSCRIPTION
                        }
                    AsrCredentialRepository.shared.getCredential(trigger)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    AsrCredentialResult.Failure(AsrCredentialFailure.NETWORK)
                }
            callback(result)
        }
    }
}
