/*
 * Reasons a credential fetch can fail, carried by AsrCredentialResult.Failure.
 */
package com.bytedance.trae.conversation.voice

enum class AsrCredentialFailure {
    NETWORK,
    SERVICE,
    INVALID_RESPONSE
}
