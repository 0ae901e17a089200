/*
 * Single-method interface, usable as a lambda, returning whether the account is an enterprise
 * account.
 */
package com.bytedance.trae.conversation.voice

internal fun interface VoiceTranscriptionEnterpriseAccountReader {
    fun isEnterpriseAccount(): Boolean
}
