/*
 * The closed set of outcomes of an RTC join attempt: one success carrying its session handle, plus
 * failures for room creation, engine creation, SDK rejection, a busy caller or bad config.
 */
package com.bytedance.trae.conversation.voice.rtc

internal sealed interface RtcJoinResult {
    data class Accepted(
        val session: RtcSessionHandle
    ) : RtcJoinResult

    data object RoomCreateFailed : RtcJoinResult

    data object EngineCreateFailed : RtcJoinResult

    data class JoinRejected(
        val code: Int
    ) : RtcJoinResult

    data class Busy(
        val currentCaller: VolcRtcClient.CallerType
    ) : RtcJoinResult

    data class InvalidConfig(
        val reason: String
    ) : RtcJoinResult
}
