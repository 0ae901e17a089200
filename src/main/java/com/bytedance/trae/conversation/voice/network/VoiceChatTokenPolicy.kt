/*
 * Turns voice-chat token expiry values into epoch milliseconds and decides whether
 * start-voice-chat data can still be used to join RTC. invalidReason first checks the four
 * required fields. It then compares the time left from remainingValidityMillis against a safety
 * buffer. isRtcJoinUsable is true exactly when invalidReason finds no reason. willExpireWithin
 * compares the same remaining time against a threshold chosen by the caller. An unknown expiry
 * never counts as expiring or invalid.
 */
package com.bytedance.trae.conversation.voice.network

object VoiceChatTokenPolicy {
    const val JOIN_SAFETY_BUFFER_MILLIS: Long = 60_000L

    // Timestamps at or below this value are treated as seconds and converted to millis.
    private const val MILLIS_TIMESTAMP_THRESHOLD = 1_000_000_000_000L

    fun resolveExpireAtMillis(
        tokenExpireAt: Long?,
        expireTime: Long?
    ): Long? {
        // tokenExpireAt wins whenever it is positive, and zero or negative values fall through to
        // expireTime. Example: 1_700_000_000 is below the threshold, so it becomes
        // 1_700_000_000_000.
        if (tokenExpireAt != null && tokenExpireAt > 0) {
            return if (tokenExpireAt > MILLIS_TIMESTAMP_THRESHOLD) {
                tokenExpireAt
            } else {
                tokenExpireAt * 1000L
            }
        }
        if (expireTime != null && expireTime > 0) {
            return if (expireTime > MILLIS_TIMESTAMP_THRESHOLD) {
                expireTime
            } else {
                expireTime * 1000L
            }
        }
        return null
    }

    fun remainingValidityMillis(data: StartVoiceChatData, nowMillis: Long): Long? {
        val expireAtMillis = data.resolvedTokenExpireAtMillis ?: return null
        // This is negative once the token has expired: an expiry of 10_000 checked at 12_000 gives
        // -2_000.
        return expireAtMillis - nowMillis
    }

    fun willExpireWithin(
        data: StartVoiceChatData,
        thresholdMillis: Long,
        nowMillis: Long = System.currentTimeMillis()
    ): Boolean {
        val remainingMillis = remainingValidityMillis(data, nowMillis) ?: return false
        // A negative threshold is clamped to zero, so only an already expired token counts.
        return remainingMillis < thresholdMillis.coerceAtLeast(0L)
    }

    fun isRtcJoinUsable(
        data: StartVoiceChatData,
        nowMillis: Long = System.currentTimeMillis(),
        safetyBufferMillis: Long = JOIN_SAFETY_BUFFER_MILLIS
    ): Boolean = invalidReason(
        data = data,
        nowMillis = nowMillis,
        safetyBufferMillis = safetyBufferMillis
    ) == null

    fun invalidReason(
        data: StartVoiceChatData,
        nowMillis: Long = System.currentTimeMillis(),
        safetyBufferMillis: Long = JOIN_SAFETY_BUFFER_MILLIS
    ): String? {
        missingRequiredFieldReason(data)?.let { return it }
        val remainingMillis = remainingValidityMillis(
            data = data,
            nowMillis = nowMillis
        )
        // With the 60_000 default, 59_999 ms left gives token_near_expiry.
        if (
            remainingMillis != null &&
            remainingMillis < safetyBufferMillis.coerceAtLeast(0L)
        ) {
            return "token_near_expiry"
        }
        return null
    }

    /**
     * Only the first missing field is reported, and blank strings count as missing.
     */
    fun missingRequiredFieldReason(data: StartVoiceChatData): String? {
        if (data.appId.isNullOrBlank()) return "missing_app_id"
        if (data.roomId.isNullOrBlank()) return "missing_room_id"
        if (data.userId.isNullOrBlank()) return "missing_user_id"
        if (data.token.isNullOrBlank()) return "missing_token"
        return null
    }
}
