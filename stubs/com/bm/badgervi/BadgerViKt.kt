// Stand-in for the badger helper library (com.bm.badgervi), which the tree does not hold: builds a
// JSON object or its text from key/value pairs (a null value stays as JSON null) and reads a URL's
// path; sends the host's extra-param times as given.
package com.bm.badgervi

import org.json.JSONObject
import java.net.URI

fun pairsToMap(vararg pairs: Pair<String, Any?>): JSONObject {
    val json = JSONObject()
    for ((key, value) in pairs) {
        json.put(key, value ?: JSONObject.NULL)
    }
    return json
}

fun toJsonString(vararg pairs: Pair<String, Any?>): String = pairsToMap(*pairs).toString()

fun getUrlPath(url: String): String? = try {
    URI(url).path
} catch (e: Exception) {
    null
}

/** A time taken from the host's extra params, sent as given (0 when the host never set it). */
fun Long.asTime(): Long = this

