/*
 * The three possible outcomes for an RTC engine when an app id is requested.
 */
package com.bytedance.trae.conversation.voice.rtc

internal enum class RtcEngineAppIdAction {
    Create,
    Reuse,
    Recreate
}
