/*
 * Keeps the persistent state of the login-prompt frequency counter: the current period index, the
 * total times shown in all finished periods, and why the last period was reset. updateNewPeriod
 * closes a period by folding its show list into the totals. The Factory reads the state back from
 * the JSON written by serializeToJson, using the same three keys, so renaming a key on one side
 * breaks round-tripping.
 */
package com.bytedance.sdk.account.induce

import com.bytedance.sdk.account.log.AccountLog
import org.json.JSONException
import org.json.JSONObject

/**
 * 当前周期索引、总展示次数、重置原因
 */
internal data class InducePersistentRecord(
    var periodNum:Int,
    var totalTimesShown: Int,
    var lastResetReason: String
) {

    /**
     * Only the list's size is used; the timestamps are ignored. Example: periodNum 2, total 5,
     * three shows in the period gives periodNum 3, total 8.
     */
    fun updateNewPeriod(timesShownThisPeriod: List<Long>, resetReason: String) {
        periodNum += 1
        totalTimesShown += timesShownThisPeriod.size
        lastResetReason = resetReason
    }

    fun serializeToJson(): JSONObject {
        return JSONObject().apply {
            put("periodNum", periodNum)
            put("totalTimesShown", totalTimesShown)
            put("lastResetReason", lastResetReason)
        }
    }

    fun serializeToString(): String = serializeToJson().toString()

    object Factory {

        @JvmStatic
        fun deserialize(json: JSONObject): InducePersistentRecord {
            // optInt and optString fall back to 0 and "" for missing keys, so a partial object
            // still yields a record.
            val periodNum = json.optInt("periodNum")
            val totalTimesShown = json.optInt("totalTimesShown")
            val lastResetReason = json.optString("lastResetReason")

            return InducePersistentRecord(periodNum, totalTimesShown, lastResetReason)
        }

        @JvmStatic
        fun deserialize(json: String): InducePersistentRecord? {
            // Malformed JSON is logged and returns null instead of throwing.
            return try {
                deserialize(JSONObject(json))
            } catch (e: JSONException) {
                AccountLog.e(TAG, "InducePersistentRecord parse failed", e)
                null
            }
        }

    }

    companion object {

        private const val TAG = "InducePersistentRecord"

        internal const val REASON_LOGIN = "login"

        internal const val REASON_AUTO = "auto"

        internal const val REASON_INITIAL = "initial"
    }
}
