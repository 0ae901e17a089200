// Stand-in for the maker's shared-code network SDK: adds not yet encoded queries to a URL, encoding them.
package com.bytedance.kmp.network

import okhttp3.HttpUrl.Companion.toHttpUrl

object UrlEncoderUtil {
    fun appendUnEncodedQueryToUrl(url: String, queries: Map<String, String>?): String {
        if (queries.isNullOrEmpty()) return url
        return url.toHttpUrl().newBuilder().apply {
            queries.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build().toString()
    }
}
