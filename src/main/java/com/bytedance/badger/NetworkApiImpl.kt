/*
 * Bridges the collector's INetworkApi to the core's netRequestInterface. Each call copies the
 * loose header map into a list of string pairs, sends a RequestBundle, and rebuilds the reply as a
 * TTResponse carrying the url, status, headers and body. Any Throwable raised while building,
 * sending or unpacking becomes TTResponse.failed instead of escaping to the caller.
 */
package com.bytedance.badger

import com.bytedance.badger.collect.impl.interfaces.INetworkApi
import com.bytedance.badger.collect.impl.model.TTResponse
import com.bytedance.badger.network.RequestBundle

class NetworkApiImpl(private val core: BadgerCore) : INetworkApi {
    /**
     * A GET carries no body, so the bundle gets an empty map next to the url and headers.
     */
    override fun get(url: String, headers: Map<*, *>): TTResponse {
        return try {
            val extraHeaders = ArrayList<Pair<String, String>>()
            for (entry in headers.entries) {
                extraHeaders.add((entry.key to entry.value) as Pair<String, String>)
            }

            val bundle = core.netRequestInterface.doGetRequest(
                RequestBundle(url, extraHeaders, emptyMap())
            )
            // Folding the reply headers into a map means a repeated header name keeps only its
            // last value.
            val headersMap = HashMap<String, String>()
            for (header in bundle.headers) {
                headersMap[header.first] = header.second
            }
            TTResponse(url, bundle.status, headersMap, bundle.body)
        } catch (e: Throwable) {
            TTResponse.failed(e)
        }
    }

    override fun post(url: String, headers: Map<*, *>, body: Map<*, *>): TTResponse {
        return try {
            val extraHeaders = ArrayList<Pair<String, String>>()
            for (entry in headers.entries) {
                extraHeaders.add((entry.key to entry.value) as Pair<String, String>)
            }

            // Unlike get, the caller's body map goes into the bundle as the request body.
            val bundle = core.netRequestInterface.doPostRequest(
                RequestBundle(url, extraHeaders, body as Map<String, String>)
            )
            val headersMap = HashMap<String, String>()
            for (header in bundle.headers) {
                headersMap[header.first] = header.second
            }
            TTResponse(url, bundle.status, headersMap, bundle.body)
        } catch (e: Throwable) {
            TTResponse.failed(e)
        }
    }
}
