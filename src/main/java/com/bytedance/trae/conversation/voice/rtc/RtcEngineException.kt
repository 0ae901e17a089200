/*
 * A join failure that embeds a raw RTC engine error code in its reason.
 */
package com.bytedance.trae.conversation.voice.rtc

class RtcEngineException(
    val code: Int
) : RtcJoinException(
    failureReason = "rtc_engine_error_$code",
    message = "RTC engine error: code=$code"
)
