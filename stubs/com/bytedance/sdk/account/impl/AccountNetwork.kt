// Stand-in for the account (passport) SDK's network layer: posts (as JSON) to the passport host through okhttp, keeping the passport session cookie and handing each answer's headers to the token manager.
package com.bytedance.sdk.account.impl

import com.ss.android.account.TTAccountInit
import com.ss.android.token.TTTokenHeader
import com.ss.android.token.TTTokenManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.Executors

internal object AccountNetwork {
    const val SESSION_COOKIE = "sessionid"
    val executor = Executors.newSingleThreadExecutor()

    /** Null before the SDK is set up: there is no session then. */
    private val prefs
        get() = TTAccountInit.getConfigMayNull()?.getApplicationContext()
            ?.getSharedPreferences("account_sdk_session", 0)

    /** The passport session of the signed-in account, or null. */
    var sessionKey: String?
        get() = prefs?.getString(SESSION_COOKIE, null)
        set(value) {
            val changed = value != sessionKey
            prefs?.edit()?.putString(SESSION_COOKIE, value)?.apply()
            if (changed) BDAccountDelegateInner.dispatch(if (value != null) 0 else 1)
        }

    /** The user ids the answer that opened the session named. */
    val userId: String? get() = prefs?.getString("user_id", null)
    val secUserId: String? get() = prefs?.getString("sec_user_id", null)

    private val client = OkHttpClient.Builder().cookieJar(object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookies.firstOrNull { it.name == SESSION_COOKIE }?.let { sessionKey = it.value }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> = sessionKey?.let {
            listOf(Cookie.Builder().name(SESSION_COOKIE).value(it).domain(url.host).build())
        } ?: emptyList()
    }).build()

    /** Posts [params] to [path] of the passport host, off the caller's thread; [onResult] gets the answer's JSON or the failure. */
    fun post(path: String, params: Map<String, String?>, onResult: (JSONObject?, Throwable?) -> Unit) {
        executor.execute {
            try {
                onResult(execute("POST", path, params).first, null)
            } catch (e: Exception) {
                onResult(null, e)
            }
        }
    }

    /** Sends [params] to [path] of the passport host on the caller's thread (a GET carries them in the query): the answer's JSON and headers. */
    fun execute(method: String, path: String, params: Map<String, String?>, headers: Map<String, String> = emptyMap()): Pair<JSONObject, Headers> {
        val url = (TTAccountInit.getConfigMayNull()!!.host().trimEnd('/') + path).toHttpUrl().newBuilder().apply {
            if (method == "GET") params.forEach { (k, v) -> if (v != null) addQueryParameter(k, v) }
        }.build()
        val body = if (method == "GET") null else JSONObject().apply { params.forEach { (k, v) -> if (v != null) put(k, v) } }.toString()
            .toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(url).method(method, body).apply { headers.forEach { (k, v) -> header(k, v) } }.build()
        client.newCall(request).execute().use { response ->
            TTTokenManager.onResponse(url.toString(), response.headers.map { TTTokenHeader(it.first, it.second) })
            val json = JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" })
            json.optJSONObject("data")?.takeIf { it.has("user_id") }?.let {
                prefs?.edit()?.putString("user_id", it.optString("user_id"))?.putString("sec_user_id", it.optString("sec_user_id"))?.apply()
            }
            return json to response.headers
        }
    }
}
