/*
 * An IllegalStateException that pairs a short failure reason with a readable message.
 */
package com.bytedance.trae.conversation.voice.rtc

open class RtcJoinException(
    val failureReason: String,
    message: String
) : IllegalStateException(message)
