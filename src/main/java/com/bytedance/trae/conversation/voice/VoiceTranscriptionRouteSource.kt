/*
 * Tells where a route snapshot came from; the resolver logs it as the selection reason.
 */
package com.bytedance.trae.conversation.voice

internal enum class VoiceTranscriptionRouteSource {
    REMOTE,
    LAST_GOOD,
    DEFAULT,
    ENTERPRISE_POLICY
}
