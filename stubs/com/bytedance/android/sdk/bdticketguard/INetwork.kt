// Stand-in for the maker's ticket-guard SDK network types: the host's POST, its headers and response, and the event monitor.
package com.bytedance.android.sdk.bdticketguard

import org.json.JSONObject

data class TTHeader(val name: String, val value: String)

class TTResponse(val url: String?, val status: Int, val headers: List<TTHeader>?, val body: String?) {
    val isSuccessful: Boolean get() = status in 200..299
}

interface INetwork {
    @Throws(Exception::class)
    fun executePost(maxNetworkLen: Int, url: String, keyValues: Map<String, String>?, headers: List<TTHeader>?): TTResponse?
}

fun interface IMonitor {
    fun onEvent(eventName: String, params: JSONObject?)
}
