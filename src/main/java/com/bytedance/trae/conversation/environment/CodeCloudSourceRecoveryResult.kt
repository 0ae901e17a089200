package com.bytedance.trae.conversation.environment

/**
 * Recovered always carries a non-null source; Unavailable carries none.
 */
sealed interface CodeCloudSourceRecoveryResult {
    data class Recovered(val source: CodeCloudSourcePreference) : CodeCloudSourceRecoveryResult
    data object Unavailable : CodeCloudSourceRecoveryResult
}
