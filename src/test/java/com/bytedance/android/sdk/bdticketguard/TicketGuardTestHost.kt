package com.bytedance.android.sdk.bdticketguard

import android.content.Context
import android.net.Uri
import com.bytedance.trae.backend.LocalBackend
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/**
 * The host's side of the SDK: its context, the events it monitors, and the network it lends the SDK, which sends each
 * POST to the local backend under the path (and query) the SDK built.
 */
class TicketGuardTestHost(private val backend: LocalBackend) : TicketGuardInitParam {
    val events = mutableListOf<Pair<String, JSONObject?>>()
    private val client = OkHttpClient()

    override fun getApplicationContext(): Context = RuntimeEnvironment.getApplication()

    override fun getMonitor(): IMonitor = IMonitor { name, params -> synchronized(events) { events += name to params } }

    override fun getNetwork(): INetwork = object : INetwork {
        override fun executePost(maxNetworkLen: Int, url: String, keyValues: Map<String, String>?, headers: List<TTHeader>?): TTResponse {
            val uri = Uri.parse(url)
            val form = FormBody.Builder().apply { keyValues?.forEach { (k, v) -> add(k, v) } }.build()
            val request = Request.Builder().url(backend.url(uri.encodedPath + (uri.encodedQuery?.let { "?$it" } ?: "")))
                .apply { headers?.forEach { addHeader(it.name, it.value) } }.post(form).build()
            client.newCall(request).execute().use { response ->
                return TTResponse(url, response.code, response.headers.map { TTHeader(it.first, it.second) }, response.body?.string())
            }
        }
    }
}
