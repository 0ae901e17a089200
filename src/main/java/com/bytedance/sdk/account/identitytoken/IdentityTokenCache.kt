/*
 * Holds one identity token together with when it was obtained and the uid and source fields that
 * came with it. It answers three timing questions (expired, due for refresh, age) and converts
 * itself to and from JSON for storage. Every timing check uses the boot clock when
 * obtainSystemBootTimeMs is positive and falls back to wall-clock time otherwise. Instances read
 * back from JSON always carry boot time 0, so they always use wall time. Boot time and
 * isFromStorage are never written to the JSON.
 */
package com.bytedance.sdk.account.identitytoken

import android.os.SystemClock
import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.bytedance.sdk.account.utils.SensitiveString
import com.bytedance.sdk.account.utils.isNullOrBlank
import com.bytedance.sdk.account.utils.toSensitiveString
import org.json.JSONObject

/**
 * 身份 token 缓存
 */
data class IdentityTokenCache(
    val identityToken: SensitiveString?,
    val obtainSystemWallTimeMs: Long,
    @Transient val obtainSystemBootTimeMs: Long,
    val firstRefreshSystemWallTimeMs: Long,
    val uid: Long,
    val enterFrom: String,
    val sourcePath: String,
    val sourceLogId: String,
    val sourceAbTestGroup: String,
    @Transient val isFromStorage: Boolean = false,
) {

    /**
     * 判断本地缓存是否已过期
     */
    val isExpired: Boolean get() {
        // The config value is in seconds and the Long multiply keeps the milliseconds from
        // overflowing Int. A current reading earlier than the stored one also counts as expired.
        // Example: expiry 3600 s, obtained at boot time 10,000 ms, now 3,610,000 ms gives
        // 3,600,000 ≥ 3,600,000, so the token is expired.
        val expireTimeMillis = CommonConfigManager.getIdentityTokenExpireTimeSeconds() * 1000L
        val elapsedRealtimeMillis = SystemClock.elapsedRealtime()
        val currentTimeMillis = System.currentTimeMillis()
        return if (obtainSystemBootTimeMs <= 0L) {
            // 未记录启动时间，使用系统时间判断
            currentTimeMillis < obtainSystemWallTimeMs ||
                    currentTimeMillis - obtainSystemWallTimeMs >= expireTimeMillis
        } else {
            // 已记录启动时间，使用系统启动时间判断
            elapsedRealtimeMillis < obtainSystemBootTimeMs ||
                    elapsedRealtimeMillis - obtainSystemBootTimeMs >= expireTimeMillis
        }
    }

    /**
     * 判断本地缓存是否需要刷新
     */
    val isNeedRefresh: Boolean get() {
        // This has the same clock choice and backward-clock rule as isExpired, but measured
        // against the refresh interval, so the two flags change independently.
        val refreshTimeMillis = CommonConfigManager.getIdentityTokenRefreshIntervalSeconds() * 1000L
        val currentTimeMillis = System.currentTimeMillis()
        val elapsedRealtimeMillis = SystemClock.elapsedRealtime()

        return if (obtainSystemBootTimeMs <= 0L) {
            // 未记录启动时间，使用系统时间判断
            currentTimeMillis < obtainSystemWallTimeMs ||
                    currentTimeMillis - obtainSystemWallTimeMs >= refreshTimeMillis
        } else {
            // 已记录启动时间，使用系统启动时间判断
            elapsedRealtimeMillis < obtainSystemBootTimeMs ||
                    elapsedRealtimeMillis - obtainSystemBootTimeMs >= refreshTimeMillis
        }
    }

    /**
     * 获取缓存存活时间
     *
     * @return 存活时间，单位为毫秒
     */
    val cacheLife: Long get() {
        // The result is not clamped, so a clock reading below the stored time gives a negative
        // age.
        val nowTime: Long
        val createTime: Long
        if (obtainSystemBootTimeMs <= 0L) {
            nowTime = System.currentTimeMillis()
            createTime = obtainSystemWallTimeMs
        } else {
            nowTime = SystemClock.elapsedRealtime()
            createTime = obtainSystemBootTimeMs
        }
        return nowTime - createTime
    }

    /**
     * 序列化到 [JSONObject]
     */
    fun serializeToJson(): JSONObject? {
        // A null or blank token yields null, so no JSON is produced for it. The `!!` below depends
        // on this check.
        if (identityToken.isNullOrBlank()) {
            return null
        }
        val pairs = arrayOf(
            "identityToken" to obfuscateToken(identityToken!!.value),
            "obtainSystemWallTimeMs" to obtainSystemWallTimeMs,
            "firstRefreshSystemWallTimeMs" to firstRefreshSystemWallTimeMs,
            "uid" to uid,
            "enterFrom" to enterFrom,
            "sourcePath" to sourcePath,
            "sourceLogId" to sourceLogId,
            "sourceAbTestGroup" to sourceAbTestGroup,
        )
        val json = JSONObject()
        // Only the token is transformed before storing; all the other fields are written as plain
        // values.
        for ((key, value) in pairs) {
            json.putOpt(key, value)
        }
        return json
    }

    companion object CREATOR {

        /**
         * 从 [JSONObject] 反序列化
         *
         * @param json json 对象
         * @return [IdentityTokenCache] 实例，json 为空或 token 为空白时为 null
         */
        fun deserializeFromJson(json: JSONObject?): IdentityTokenCache? {
            if (json == null) return null
            // A missing key reads as an empty string and is rejected by the blank check.
            val identityToken = json.optString("identityToken")
            if (identityToken.isBlank()) return null
            // A missing time reads as 0. Through the wall-clock branch of isExpired that makes the
            // cache expired at once.
            val obtainSystemWallTimeMs = json.optLong("obtainSystemWallTimeMs")
            val enterFrom = json.optString("enterFrom")
            val sourcePath = json.optString("sourcePath")
            val sourceLogId = json.optString("sourceLogId")
            val firstRefreshSystemWallTimeMs = json.optLong("firstRefreshSystemWallTimeMs")
            val sourceAbTestGroup = json.optString("sourceAbTestGroup")
            val uid = json.optLong("uid")
            return IdentityTokenCache(
                identityToken = deobfuscateToken(identityToken).toSensitiveString(),
                obtainSystemWallTimeMs = obtainSystemWallTimeMs,
                obtainSystemBootTimeMs = 0, // 反序列化的缓存不记录启动时间，改用系统时间判断
                firstRefreshSystemWallTimeMs = firstRefreshSystemWallTimeMs,
                uid = uid,
                enterFrom = enterFrom,
                sourcePath = sourcePath,
                sourceLogId = sourceLogId,
                sourceAbTestGroup = sourceAbTestGroup,
                isFromStorage = true,
            )
        }

        /**
         * token 混淆
         */
        private fun obfuscateToken(cipher: String): String {
            // Reverse the string, then shift each char up by its index mod 13. Example: "ab"
            // becomes "ba", then 'b'+0 and 'a'+1, giving "bb".
            return cipher.reversed()
                .foldIndexed(StringBuilder()) { index, stringBuilder, c ->
                    stringBuilder.append(c + (index % 13))
                }.toString()
        }

        /**
         * token 反混淆
         */
        private fun deobfuscateToken(mixed: String): String {
            // This is the exact inverse: subtract index mod 13, then reverse. Example: "bb"
            // becomes 'b'-0 and 'b'-1, giving "ba", which reverses to "ab".
            return mixed
                .foldIndexed(StringBuilder()) { index, stringBuilder, c ->
                    stringBuilder.append(c - (index % 13))
                }.toString().reversed()
        }
    }
}
