/*
 * GET puts the body pairs into the query string, and POST sends them as a form. Both then copy the
 * SDK's headers, run the call synchronously on the calling thread, and return the status, headers
 * and body text. resolve rewrites only URLs aimed at the SDK's own host and port and leaves every
 * other URL as given.
 */
package com.bytedance.trae.common.security.impl

import com.bytedance.badger.network.IBadgerNetRequest
import com.bytedance.badger.network.RequestBundle
import com.bytedance.badger.network.ResponseBundle
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The security SDK's network access: its requests go out through okhttp. The SDK addresses its
 * own backend as https://host/path; such a request goes to that backend's base URL from the app's
 * network config (HostResolver), with its path and query.
 */
class SecurityNetRequest : IBadgerNetRequest {
    /**
     * One client, built on the first request and reused, so later calls share its connection pool.
     */
    private val httpClient by lazy { OkHttpClient() }

    /**
     * Read on every access, so each comparison uses the host HostResolver returns at that moment.
     */
    override val host: String
        get() = HostResolver.getHost(HostType.MSSDK)

    override fun doGetRequest(request: RequestBundle): ResponseBundle {
        val url = resolve(request.url).newBuilder().apply {
            request.body.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        return execute(Request.Builder().url(url), request)
    }

    override fun doPostRequest(request: RequestBundle): ResponseBundle {
        val form = FormBody.Builder().apply {
            request.body.forEach { (name, value) -> add(name, value) }
        }.build()
        return execute(Request.Builder().url(resolve(request.url)).post(form), request)
    }

    private fun resolve(url: String): HttpUrl {
        // toHttpUrl throws on a malformed URL, so such a request fails before any network call.
        val target = url.toHttpUrl()
        val own = "https://$host/".toHttpUrl()
        if (target.host != own.host || target.port != own.port) return target
        // Only the path and query survive; scheme, host and port come from the configured base
        // URL. Any path in the base URL is replaced, not prefixed.
        return HostResolver.getBaseUrl(HostType.MSSDK).toHttpUrl().newBuilder()
            .encodedPath(target.encodedPath)
            .encodedQuery(target.encodedQuery)
            .build()
    }

    private fun execute(builder: Request.Builder, request: RequestBundle): ResponseBundle {
        request.headers.forEach { (name, value) -> builder.addHeader(name, value) }
        // use closes the response even if reading the body throws. A missing body becomes an empty
        // string.
        httpClient.newCall(builder.build()).execute().use { response ->
            return ResponseBundle(
                isSuccess = response.isSuccessful,
                status = response.code,
                headers = response.headers.map { it.first to it.second },
                body = response.body?.string().orEmpty(),
            )
        }
    }
}
