/*
 * Adapts the TTNet Retrofit stack to the ticket-guard INetwork contract. executePost hands its
 * arguments to doRealExecutePost and converts the resulting SsResponse into a TTResponse. The
 * request path splits the URL into a base and a path, creates a service for the base, and copies
 * the caller's headers and form fields. It also adds common params to the query map and runs the
 * call in place through execute().
 */
package com.bytedance.android.sdk.bdticketguard

import android.text.TextUtils
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.ttnet.INetworkApi
import com.bytedance.ttnet.utils.RetrofitUtils
import java.util.LinkedList

/**
 * Only getNetwork is supplied here, so subclasses must provide the rest of TicketGuardInitParam.
 */
abstract class TTNetTicketGuardInitParam : TicketGuardInitParam {
    override fun getNetwork() = object : INetwork {
        override fun executePost(
            maxNetworkLen: Int,
            url: String,
            keyValues: Map<String, String>?,
            headers: List<TTHeader>?
        ): TTResponse? {
            // A null SsResponse becomes a null TTResponse. This happens for an empty URL or when
            // no service could be created.
            return convertResponse(
                doRealExecutePost(maxNetworkLen, url, keyValues, headers)
            )
        }
    }

    private fun convertResponse(response: SsResponse<String>?): TTResponse? {
        if (response != null) {
            // If there is no raw response, the url falls back to "" and the status to -1.
            return TTResponse(
                if (response.raw() != null) response.raw().url else "",
                if (response.raw() != null) response.raw().status else -1,
                mutableListOf<TTHeader>().also { list ->
                    response.headers()?.let {
                        if (it.size > 0) {
                            it.forEach { header ->
                                if (null != header) {
                                    // Null header entries are skipped, and the rest keep their
                                    // original order.
                                    list.add(TTHeader(header.name, header.value))
                                }
                            }
                        }
                    }
                },
                response.body()
            )
        }
        return null
    }

    /**
     * 执行http post请求，需要异步执行避免阻塞调用线程
     */
    private fun doRealExecutePost(
        maxNetworkLen: Int,
        url: String?,
        keyValues: Map<String, String>?,
        headers: List<TTHeader>?
    ): SsResponse<String>? {
        // A null or empty URL returns before any service or request is built.
        if (TextUtils.isEmpty(url)) {
            return null
        }

        // parse url into base and paths parts
        val paramsNew: MutableMap<String, String> = LinkedHashMap()
        // A null parse result throws, and the exception propagates out of executePost.
        val urlPair = UrlUtils.parseUrl(url, paramsNew) ?: throw NullPointerException()

        // make retrofit object
        val service = RetrofitUtils.createSsService(urlPair.first, INetworkApi::class.java)

        // make headers
        val requestHeaders = LinkedList<Header>().also {
            headers?.forEach { header ->
                it.add(Header(header.name, header.value))
            }
        }

        // make post params
        val paramsMap = mutableMapOf<String, String>().also {
            // A null keyValues leaves the form map empty rather than failing.
            val postParams = keyValues ?: return@also
            if (postParams.isNotEmpty()) {
                it.putAll(postParams)
            }
        }
        NetworkParams.putCommonParams(paramsNew, true)

        // request
        return service?.run {
            // A null service yields a null response instead of an exception.
            doPost(maxNetworkLen, urlPair.second, paramsNew, paramsMap, requestHeaders, null).execute()
        }
    }
}
