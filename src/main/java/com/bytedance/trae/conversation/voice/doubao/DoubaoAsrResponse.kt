/*
 * Holds one decoded server response, either a recognition result or an error, with its text,
 * utterances and sequencing details.
 */
package com.bytedance.trae.conversation.voice.doubao

internal data class DoubaoAsrResponse(
    val kind: DoubaoAsrResponseKind,
    val sequence: Int?,
    val isLast: Boolean,
    val event: Int?,
    val errorCode: Int?,
    val errorMessage: String?,
    val recognizedText: String?,
    val logId: String?,
    val utterances: List<DoubaoAsrUtterance>,
)
