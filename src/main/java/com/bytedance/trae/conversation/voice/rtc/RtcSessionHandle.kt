/*
 * Identifies one RTC session by a number, and equality compares only that id.
 */
package com.bytedance.trae.conversation.voice.rtc

internal data class RtcSessionHandle(
    val id: Long
)
