/*
 * Maps SDK join codes and join outcomes to reason strings and exceptions.
 */
package com.bytedance.trae.conversation.voice.rtc

internal fun rtcJoinResultFromSdkCode(
    code: Int,
    session: RtcSessionHandle
): RtcJoinResult {
    // Only code 0 counts as accepted, and any other value becomes JoinRejected carrying that code.
    return if (code == 0) {
        RtcJoinResult.Accepted(session)
    } else {
        RtcJoinResult.JoinRejected(code)
    }
}

/**
 * Reason strings embed the case's data: JoinRejected(-2) gives rtc_join_rejected_-2, and Busy
 * lowercases the caller's name.
 */
internal fun RtcJoinResult.failureReason(): String? {
    return when (this) {
        is RtcJoinResult.Accepted -> null
        RtcJoinResult.RoomCreateFailed -> "rtc_room_create_failed"
        RtcJoinResult.EngineCreateFailed -> "rtc_engine_create_failed"
        is RtcJoinResult.JoinRejected -> "rtc_join_rejected_$code"
        is RtcJoinResult.Busy -> "rtc_busy_${currentCaller.name.lowercase()}"
        is RtcJoinResult.InvalidConfig -> "rtc_invalid_config_$reason"
    }
}

internal fun RtcJoinResult.toException(): RtcJoinException? {
    // Accepted returns null here, so every later branch builds an exception from the same reason
    // string.
    val reason = failureReason() ?: return null
    return when (this) {
        is RtcJoinResult.Accepted -> null
        is RtcJoinResult.Busy -> RtcJoinException(reason, "RTC is busy: currentCaller=$currentCaller")
        is RtcJoinResult.InvalidConfig -> RtcJoinException(reason, "RTC join config is invalid: ${this.reason}")
        RtcJoinResult.EngineCreateFailed -> RtcJoinException(reason, "RTC engine creation failed")
        RtcJoinResult.RoomCreateFailed -> RtcJoinException(reason, "RTC room creation failed")
        is RtcJoinResult.JoinRejected -> RtcJoinException(reason, "RTC joinRoom rejected: code=$code")
    }
}
