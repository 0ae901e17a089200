/*
 * Carries a failure reason plus optional HTTP and server details, and builds the exception message
 * from the reason alone. Only the authentication and server cases put a number into the text; the
 * server message and log id stay in properties.
 */
package com.bytedance.trae.conversation.voice.doubao

internal class DoubaoTranscriptionException(
    val reason: DoubaoTranscriptionFailureReason,
    val httpStatusCode: Int? = null,
    val serverCode: Int? = null,
    val serverMessage: String? = null,
    val serverLogId: String? = null,
) : IllegalStateException(
    when (reason) {
        /**
         * The when has no else branch, so adding a reason to the enum means adding a message here
         * too.
         */
        DoubaoTranscriptionFailureReason.CREDENTIAL -> "Doubao transcription credential unavailable"
        /**
         * Only the status goes into the text, for example httpStatus=401; a missing status prints
         * as null.
         */
        DoubaoTranscriptionFailureReason.AUTHENTICATION ->
            "Doubao transcription authentication failed: httpStatus=$httpStatusCode"
        DoubaoTranscriptionFailureReason.CONNECTION -> "Doubao transcription connection failed"
        DoubaoTranscriptionFailureReason.AUDIO -> "Doubao transcription audio capture failed"
        DoubaoTranscriptionFailureReason.PREBUFFER_OVERFLOW -> "Doubao transcription prebuffer overflow"
        DoubaoTranscriptionFailureReason.SEND -> "Doubao transcription send failed"
        DoubaoTranscriptionFailureReason.PROTOCOL -> "Doubao transcription protocol failed"
        /**
         * With serverCode 1001 this reads code=1001; serverMessage and serverLogId are left out of
         * the text.
         */
        DoubaoTranscriptionFailureReason.SERVER -> "Doubao transcription server rejected request: code=$serverCode"
        DoubaoTranscriptionFailureReason.FINAL_TIMEOUT -> "Doubao transcription final response timed out"
    },
)
