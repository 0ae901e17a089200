/*
 * Maps a login-scene collection request to and from a flat JSON object, with sceneId stored under
 * the key bbid, triggerPath under path and triggerLogid under log_id. toJson and fromJson carry
 * every field across except deviceId, which toJson never writes, so a parsed request always holds
 * the empty default deviceId and it has to be reassigned where needed.
 */
package com.bytedance.badger.data

import org.json.JSONException
import org.json.JSONObject

/**
 * 登录场景采集参数。
 *
 * @param challengeKey 登录挑战标识。
 * @param sceneId 登录场景 ID。
 * @param deviceId 设备 ID（不参与序列化）。
 * @param timestamp 请求采集时间戳。
 * @param triggerPath 触发采集页面路径。
 * @param triggerLogid 触发采集日志 ID。
 */
data class LoginBadgerRequest(
    override val challengeKey: String = "",
    override val sceneId: Int = 0,
    @Transient override var deviceId: String = "",
    override var timestamp: Long,
    override val triggerPath: String = "",
    val triggerLogid: String = ""
) : BadgerRequest {
    /** 转换为 JSON 字符串，失败时返回空字符串。 */
    fun toJson(): String {
        return try {
            JSONObject().apply {
                put("challenge_key", challengeKey)
                put("bbid", sceneId)
                put("path", triggerPath)
                put("log_id", triggerLogid)
                put("timestamp", timestamp)
            }.toString()
        } catch (e: JSONException) {
            ""
        }
    }

    /**
     * JSON 反序列化
     */
    companion object {
        /** 从 JSON 字符串构建请求对象。 */
        fun fromJson(json: String?): LoginBadgerRequest? {
            // Null or empty input returns null without parsing, and malformed JSON returns null
            // through the catch below.
            if (json.isNullOrEmpty()) return null
            return try {
                val jsonObject = JSONObject(json)
                // Missing keys fall back to defaults, e.g. {"bbid":7} gives sceneId 7, empty
                // strings for the text fields and timestamp 0.
                LoginBadgerRequest(
                    challengeKey = jsonObject.optString("challenge_key", ""),
                    sceneId = jsonObject.optInt("bbid", 0),
                    triggerPath = jsonObject.optString("path", ""),
                    triggerLogid = jsonObject.optString("log_id", ""),
                    timestamp = jsonObject.optLong("timestamp", 0L)
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
