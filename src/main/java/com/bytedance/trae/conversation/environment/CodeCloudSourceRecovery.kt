/*
 * A suspending contract that turns a recovery request into Recovered or Unavailable.
 */
package com.bytedance.trae.conversation.environment

interface CodeCloudSourceRecovery {
    suspend fun recover(
        request: CodeSourceRecoveryRequest
    ): CodeCloudSourceRecoveryResult
}
