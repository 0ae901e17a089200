/*
 * Maps a numeric error code to an ErrorCodeTask that carries a type, an info string and a detail
 * string. A lookup first checks the table from CommonConfigManager.getErrorCodeTransfer(), keyed
 * by the code as a string. Only when that table has no entry does it consult the built-in
 * defaults, and a code found in neither yields null.
 */
package com.bytedance.sdk.account.settings.common

import com.bytedance.sdk.account.safety.ErrorCodeTask
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object ErrorCodeTransferUtil {
    /**
     * Built lazily on the first lookup that falls through to the defaults; codes are stored as
     * string keys because JSONObject keys are strings, and entries with no info simply leave that
     * key absent.
     */
    private val defaultErrorCodeTransfer by lazy {
        JSONObject().apply {
            put(2054.toString(), JSONObject().put("type", 1))
            put(2068.toString(), JSONObject().put("type", 1))
            put(2171.toString(), JSONObject().put("type", 1))
            put(2172.toString(), JSONObject().put("type", 1))
            put(2173.toString(), JSONObject().put("type", 1))
            put(2105.toString(), JSONObject().put("type", 1))
            put(2157.toString(), JSONObject().put("type", 1))
            put(1049.toString(), JSONObject().put("type", 4).put("info","force_update"))
            put(7.toString(), JSONObject().put("type", 2))
            put(2156.toString(), JSONObject().put("type", 2))
            put(2055.toString(), JSONObject().put("type", 2))
            put(1454.toString(), JSONObject().put("type", 4).put("info","multi_account_choose"))
            put(1091.toString(), JSONObject().put("type", 4).put("info","login_account_suspension"))
            put(1093.toString(), JSONObject().put("type", 4).put("info","login_device_suspension"))
            put(2028.toString(), JSONObject().put("type", 4).put("info","account_lock"))
            put(2015.toString(), JSONObject().put("type", 4).put("info","voice_dialog"))
            put(1039.toString(), JSONObject().put("type", 4).put("info","sms_verify_dialog"))
        }
    }

    @JvmStatic
    fun getTaskByCode(code: Int): ErrorCodeTask? {
        val errorCodeTransfer = CommonConfigManager.getErrorCodeTransfer()
        // A remote entry replaces the default as a whole rather than merging with it: if it
        // carries only type, then info and detail become empty strings, even for a code like 1049
        // whose default info is force_update, and a missing type becomes 0.
        val customTask: JSONObject? = errorCodeTransfer?.optJSONObject(code.toString())
        return if (customTask != null) {
            ErrorCodeTask(
                code,
                customTask.optInt("type"),
                customTask.optString("info"),
                customTask.optString("detail")
            )
        } else {
            val defaultTask = defaultErrorCodeTransfer.optJSONObject(code.toString())
            if (defaultTask != null) {
                ErrorCodeTask(
                    code,
                    defaultTask.optInt("type"),
                    defaultTask.optString("info"),
                    defaultTask.optString("detail")
                )
            } else {
                null
            }
        }
    }

}
