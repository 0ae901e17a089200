/*
 * Holds a socket URL and a copy of the headers; toString lists only the header names, so header
 * values stay out of logs.
 */
package com.bytedance.trae.conversation.voice.doubao

internal class DoubaoWebSocketRequest(
    val url: String,
    headers: Map<String, String>,
) {
    val headers: Map<String, String> = headers.toMap()

    override fun toString(): String = "DoubaoWebSocketRequest(url=$url, headerNames=${headers.keys})"
}
