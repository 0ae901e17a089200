// Stand-in for the account (passport) SDK's recent-login store: records kept locally in the app's private preferences, newest first.
package com.bytedance.sdk.account.save

import com.bytedance.sdk.account.save.callback.DeleteCallback
import com.bytedance.sdk.account.save.callback.QueryCallback
import com.bytedance.sdk.account.save.callback.QueryListCallback
import com.bytedance.sdk.account.save.entity.LoginInfo
import com.ss.android.account.TTAccountInit
import org.json.JSONArray
import org.json.JSONObject

object SaveService {
    private const val KEY = "login_infos"

    private val prefs
        get() = TTAccountInit.getConfigMayNull()!!.getApplicationContext()
            .getSharedPreferences("account_sdk_save", 0)

    @Synchronized
    private fun load(): MutableList<LoginInfo> {
        val array = JSONArray(prefs.getString(KEY, null) ?: "[]")
        return MutableList(array.length()) { i ->
            val o = array.getJSONObject(i)
            LoginInfo(
                o.optString("uid"), o.optString("sec_uid"), o.optInt("type"), o.optString("info"), o.optLong("time"),
                o.optString("screen_name"), o.optString("avatar_url"),
                o.optString("platform_screen_name"), o.optString("platform_avatar_url"),
            )
        }
    }

    @Synchronized
    private fun store(infos: List<LoginInfo>) {
        val array = JSONArray()
        infos.forEach {
            array.put(JSONObject().put("uid", it.uid).put("sec_uid", it.secUid).put("type", it.type).put("info", it.info)
                .put("time", it.time).put("screen_name", it.screenName).put("avatar_url", it.avatarUrl)
                .put("platform_screen_name", it.platformScreenName).put("platform_avatar_url", it.platformAvatarUrl))
        }
        prefs.edit().putString(KEY, array.toString()).apply()
    }

    /** Keeps [info] as the newest record; an older record of the same account and login is replaced. */
    @JvmStatic
    fun saveLoginInfo(info: LoginInfo) {
        val infos = load()
        infos.removeAll { it.uid == info.uid && it.type == info.type && it.info == info.info }
        infos.add(0, info)
        store(infos)
    }

    @JvmStatic
    fun queryLatest(callback: QueryCallback) {
        val latest = load().firstOrNull() ?: return callback.onError(-1, "no login info")
        callback.onSuccess(latest)
    }

    @JvmStatic
    fun queryAll(callback: QueryListCallback) {
        val infos = load()
        if (infos.isEmpty()) callback.onError(-3, "no login info") else callback.onSuccess(infos)
    }

    @JvmStatic
    fun deleteLatest(callback: DeleteCallback) {
        val infos = load()
        if (infos.isEmpty()) return callback.onError(-1, "no login info")
        infos.removeAt(0)
        store(infos)
        callback.onSuccess()
    }

    /** Deletes every record whose info (the phone number) is [info]. */
    @JvmStatic
    fun deleteByInfo(info: String, callback: DeleteCallback) {
        val infos = load()
        if (!infos.removeAll { it.info == info }) return callback.onError(-5, "no login info")
        store(infos)
        callback.onSuccess()
    }
}
