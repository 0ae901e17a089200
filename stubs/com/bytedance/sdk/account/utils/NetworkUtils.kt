// Stand-in for the account SDK's network helper over the maker's network SDK: posts a form to the passport host (the part of
// the URL after "https://" + the configured host goes to that host; a URL on another host, its path and query) with the passport session and the token manager's
// headers, hands the answer's headers back to the token manager, and sends once more when a retry hook (the account
// retry, then the retry by a response header) asks for it;
// whether the device has a connected network.
package com.bytedance.sdk.account.utils

import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import com.bytedance.sdk.account.impl.AccountNetwork
import com.bytedance.ttnet.auth.AccountSDKControl
import com.ss.android.TTHeader
import com.ss.android.TTResponse
import com.ss.android.account.TTAccountInit
import com.ss.android.token.TTTokenHeader
import com.ss.android.token.TTTokenManager
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

object NetworkUtils {
    private val client = OkHttpClient()

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: android.content.Context?): Boolean =
        (context?.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager)?.activeNetworkInfo?.isConnected == true

    @JvmStatic
    fun executePostWithCommonParams(maxLength: Int, url: String, params: Map<String, String>, headers: List<TTHeader>, flags: Int): TTResponse {
        val base = TTAccountInit.getConfig().host().trimEnd('/')
        // A URL on another host (the ticket guard's own) goes to its path and query on the passport host.
        val target = if (base in url) base + "/" + url.substringAfter(base).trimStart('/')
        else url.toHttpUrl().let { base + it.encodedPath + (it.encodedQuery?.let { query -> "?$query" } ?: "") }
        val requestHeaders = headers.map { Header(it.name, it.value) }.toMutableList()
        AccountSDKControl.getInstance().awaitBeforeRequest(Request("POST", target, requestHeaders, null, null))
        var response = post(target, params, merged(requestHeaders, TTTokenManager.addRequestHeader(target)))
        val retry = NetworkParams.getRetryForAccountRequestCallback()
            ?.onCallToRetryForAccountRequest(target, response.second, response.first.headers.groupBy({ it.name }, { it.value }), true)
        if (retry?.shouldRetry == true) {
            response = post(target, params, merged(response.second, retry.addRequestHeaders.orEmpty()))
        }
        val byHeader = NetworkParams.getRetryRequestByHeaderCallback()
            ?.onCallToRetryRequestByHeader(response.first.headers.groupBy({ it.name }, { it.value }))
        if (byHeader?.shouldRetry == true) {
            response = post(target, params, merged(response.second, byHeader.addRequestHeaders.orEmpty()))
        }
        return response.first
    }

    /** [headers] with [extra] added (an extra header replaces one of the same name). */
    private fun merged(headers: List<Header>, extra: Map<String, String>): List<Header> =
        headers.filter { h -> extra.keys.none { it.equals(h.name, true) } } + extra.map { Header(it.key, it.value) }

    private fun post(url: String, params: Map<String, String>, headers: List<Header>): Pair<TTResponse, List<Header>> {
        val form = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        val request = okhttp3.Request.Builder().url(url).post(form).apply {
            headers.forEach { addHeader(it.name, it.value) }
            AccountNetwork.sessionKey?.let { addHeader("Cookie", "${AccountNetwork.SESSION_COOKIE}=$it") }
        }.build()
        client.newCall(request).execute().use { answer ->
            TTTokenManager.onResponse(url, answer.headers.map { TTTokenHeader(it.first, it.second) })
            return TTResponse(url, answer.code, answer.headers.map { TTHeader(it.first, it.second) }, answer.body?.string()) to headers
        }
    }
}
