/*
 * Fetches an ASR credential asynchronously and reports the outcome through the callback;
 * forceRefresh is handed to the implementation.
 */
package com.bytedance.trae.conversation.voice.doubao

import com.bytedance.trae.conversation.voice.AsrCredentialResult

internal fun interface DoubaoCredentialLoader {
    fun load(
        forceRefresh: Boolean,
        callback: (AsrCredentialResult) -> Unit,
    )
}
