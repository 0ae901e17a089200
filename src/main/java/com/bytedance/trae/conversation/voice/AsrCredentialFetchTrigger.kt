/*
 * Why a credential fetch was started; warmup passes PREFETCH.
 */
package com.bytedance.trae.conversation.voice

enum class AsrCredentialFetchTrigger {
    PREFETCH,
    TRANSCRIPTION,
    FORCE_REFRESH
}
