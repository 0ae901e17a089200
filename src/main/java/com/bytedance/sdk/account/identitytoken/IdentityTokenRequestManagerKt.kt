/*
 * Small helpers: one wraps a string as a JSON object under "token", the other looks up a header
 * value by name, ignoring case.
 */
package com.bytedance.sdk.account.identitytoken

import com.ss.android.TTHeader
import kotlin.text.equals
import org.json.JSONObject

internal fun String.toJsonFormat(): String {
    val json = JSONObject()
    json.put("token", this)
    return json.toString()
}

internal fun List<TTHeader>.findFirst(name: String): String? {
    return firstOrNull { it.name.equals(name, ignoreCase = true) }?.value
}
