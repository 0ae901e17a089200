/*
 * Pulls key/value parameters out of an outgoing HTTP request, from either the URL's encoded query
 * or the serialized body, and converts between pair lists and header objects. Both extractors pass
 * raw text to parseParams, which splits on '&' and then on the first '=', and URL-decodes each
 * side as UTF-8. If reading the URL or body throws, the error is logged and an empty list is
 * returned instead. The helpers keep no shared state, so they can be called in any order.
 */
package com.bytedance.android.sdk.bdticketguard

import android.net.Uri
import android.util.Log
import android.util.Pair
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLDecoder
import kotlin.jvm.JvmStatic

object TicketGuardInterceptorHelper {

    private const val TAG = "TicketGuardInterceptorHelper"

    @JvmStatic
    fun getParamFromQuery(request: Request): List<Pair<String, String>> {
        var queryString: String? = null
        try {
            val uri: Uri = Uri.parse(request.url)
            // The encoded query keeps its percent-escapes, so decoding happens once, in
            // parseParams; a URL with no query gives null, which parseParams turns into an empty
            // list.
            queryString = uri.encodedQuery
        } catch (e: Exception) {
            TGLog.i(TAG, "getParamFromQuery error, e=${Log.getStackTraceString(e)}")
            return parseParams("")
        }
        return parseParams(queryString)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getParamFromBody(request: Request): List<Pair<String, String>> {
        var jsonStr: String? = null
        val baos = ByteArrayOutputStream()
        try {
            request.body.writeTo(baos)
            // The body text is split as '&'-separated pairs whatever its format, so a body like
            // {"a":"b"} has no '=' and yields an empty list.
            jsonStr = baos.toString()
        } catch (e: Exception) {
            TGLog.i(TAG, "getParamFromBody error, e=${Log.getStackTraceString(e)}")
            return parseParams("")
        } finally {
            baos.close()
        }
        return parseParams(jsonStr)
    }

    @JvmStatic
    fun parseParams(queryString: String?): List<Pair<String, String>> {
        val params = mutableListOf<Pair<String, String>>()
        // A pair that throws is skipped and parsing goes on, e.g. "a=1&b&c=3" gives (a, 1) and
        // (c, 3).
        if (!queryString.isNullOrEmpty()) {
            queryString.split("&").forEach { pair ->
                try {
                    // A pair with no '=' splits into one element, so destructuring throws and the
                    // pair is dropped; URLDecoder also turns '+' into a space.
                    val (key, value) = pair.split("=", limit = 2)
                    // All text after the first '=' becomes the value, so "k=a=b"
                    // gives (k, a=b).
                    val decodeKey = URLDecoder.decode(key, "UTF-8") // 解码key
                    val decodeValue = URLDecoder.decode(value, "UTF-8") // 解码value
                    params.add(Pair(decodeKey, decodeValue)) // 存入列表
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return params
    }

    fun toTTNetHeaders(pairs: List<Pair<String, String>>?): List<Header> {
        val headers = mutableListOf<Header>()
        pairs?.forEach { pair ->
            headers.add(Header(pair.first, pair.second))
        }
        return headers
    }

    fun toPairList(headers: List<Header>?): List<Pair<String, String>> {
        val mapList = mutableListOf<Pair<String, String>>()
        headers?.forEach{ header ->
            mapList.add(Pair(header.name.toString(), header.value.toString()))
        }
        return mapList
    }

    private fun log(msg: String) {
        TicketGuardInnerFrameWork.log(msg)
    }
}
