/*
 * Warms connections by sending HEAD requests that nothing waits on, through one OkHttpClient
 * shared by the bridges. It always reports an empty multi-network state.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Android side of TTNetworkUtilsBridge: a pre-connect opens a connection to the host (a HEAD
 * request whose connection stays in the client's pool); Android reports a single network, so the
 * multi-network state is the plain one.
 */
class AndroidTTNetworkUtils(
    private val client: OkHttpClient = sharedClient,
) : TTNetworkUtilsBridge() {
    override fun preConnect(host: String) {
        val url = if ("://" in host) host else "https://$host"
        client.newCall(Request.Builder().url(url).head().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = Unit

            // Closing the response releases its connection back to the pool. Failures are ignored
            // because no caller waits for the result.
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    override suspend fun getMultiNetState(): MultiNetStateBridge = MultiNetStateBridge()
}

/** One client for every bridge, so a pre-connected connection is there for later requests. */
internal val sharedClient = OkHttpClient()
