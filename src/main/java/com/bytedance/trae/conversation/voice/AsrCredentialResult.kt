/*
 * Outcome of a credential fetch: either a credential or a failure reason.
 */
package com.bytedance.trae.conversation.voice

sealed interface AsrCredentialResult {
    data class Success(val credential: AsrCredential) : AsrCredentialResult
    data class Failure(val reason: AsrCredentialFailure) : AsrCredentialResult
}
