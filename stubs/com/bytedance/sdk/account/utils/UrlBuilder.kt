// Stand-in for the account SDK's URL builder: appends encoded query parameters to a URL.
package com.bytedance.sdk.account.utils

import android.net.Uri

open class UrlBuilder(private val url: String) {
    private val params = mutableListOf<Pair<String, String>>()

    open fun addParam(name: String, value: String) {
        params.add(name to value)
    }

    open fun addParam(name: String, value: Int) = addParam(name, value.toString())
    open fun addParam(name: String, value: Long) = addParam(name, value.toString())
    open fun addParam(name: String, value: Double) = addParam(name, value.toString())

    fun build(): String = Uri.parse(url).buildUpon().apply {
        params.forEach { (k, v) -> appendQueryParameter(k, v) }
    }.build().toString()

    override fun toString(): String = build()
}
