/*
 * Pure decision helpers for the RTC engine lifecycle. rtcEngineAppIdAction reuses the engine only
 * on an exact app id match, so a null current id leads to Recreate. reuseRtcEngineWithHandler
 * keeps an engine only if binding its handler returns zero or more. shouldDestroyRtcEngine allows
 * teardown only for a matching generation and a current engine with no active session.
 */
package com.bytedance.trae.conversation.voice.rtc

internal fun rtcEngineAppIdAction(
    engineExists: Boolean,
    currentAppId: String?,
    requestedAppId: String
): RtcEngineAppIdAction {
    return when {
        !engineExists -> RtcEngineAppIdAction.Create
        currentAppId == requestedAppId -> RtcEngineAppIdAction.Reuse
        else -> RtcEngineAppIdAction.Recreate
    }
}

internal inline fun <T> reuseRtcEngineWithHandler(
    engine: T?,
    bindHandler: (T) -> Int
): T? {
    val reusableEngine = engine ?: return null
    return reusableEngine.takeIf { bindHandler(reusableEngine) >= 0 }
}

internal fun shouldDestroyRtcEngine(
    expectedGeneration: Long,
    currentGeneration: Long,
    expectedEngineExists: Boolean,
    expectedEngineIsCurrent: Boolean,
    hasActiveSession: Boolean
): Boolean {
    return expectedGeneration == currentGeneration &&
        expectedEngineExists &&
        expectedEngineIsCurrent &&
        !hasActiveSession
}
