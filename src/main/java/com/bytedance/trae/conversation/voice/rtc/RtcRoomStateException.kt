/*
 * A join failure that records the failing RTC room state value in its reason.
 */
package com.bytedance.trae.conversation.voice.rtc

class RtcRoomStateException(
    val state: Int
) : RtcJoinException(
    failureReason = "rtc_room_state_failed_$state",
    message = "RTC room state failed: state=$state"
)
