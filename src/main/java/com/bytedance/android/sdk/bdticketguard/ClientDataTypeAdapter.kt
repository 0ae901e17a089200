/*
 * Serializes ClientData to JSON with Gson in a fixed key order and reads it back. write always
 * emits six fields and adds the two optional ones only when they are non-null. read accepts keys
 * in any order and fills missing keys with empty strings or 0. userAgent is never written, so a
 * round trip always yields an empty userAgent.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

// Custom TypeAdapter that writes the fields in a fixed order
internal class ClientDataTypeAdapter : TypeAdapter<ClientData>() {
    override fun write(out: JsonWriter, value: ClientData) {
        out.beginObject()
        out.name("req_content").value(value.requestContent)
        // The timestamp is written as a JSON number, which matches the nextLong call in read.
        out.name("timestamp").value(value.timestamp)
        out.name("ts_sign").value(value.tsSign)
        out.name("ts_sign_ree").value(value.tsSignRee)
        out.name("req_sign").value(value.requestSign)
        out.name("req_sign_ree").value(value.requestSignRee)
        // When reeOptAbGroup is null the key is left out entirely, and read then keeps its default
        // of null.
        value.reeOptAbGroup?.let { out.name("ree_opt_ab_group").value(it) }
        // extra_info is appended only when present
        value.extraInfo?.let { out.name("extra_info").value(it) }

        out.endObject()
    }

    override fun read(reader: JsonReader): ClientData {
        var reqContent = ""
        var timestamp = 0L
        var tsSign = ""
        var tsSignRee = ""
        var reqSign = ""
        var reqSignRee = ""
        var reeOptAbGroup: String? = null
        var extraInfo: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys go to skipValue, so extra fields in the input are consumed and ignored
            // instead of failing the parse.
            when (reader.nextName()) {
                "req_content" -> reqContent = reader.nextString()
                "timestamp" -> timestamp = reader.nextLong()
                "ts_sign" -> tsSign = reader.nextString()
                "ts_sign_ree" -> tsSignRee = reader.nextString()
                "req_sign" -> reqSign = reader.nextString()
                "req_sign_ree" -> reqSignRee = reader.nextString()
                "ree_opt_ab_group" -> reeOptAbGroup = if (reader.peek() == JsonToken.NULL) {
                    // An explicit JSON null must be consumed with nextNull, because nextString
                    // throws IllegalStateException on a NULL token.
                    reader.nextNull()
                    null
                } else {
                    reader.nextString()
                }
                "extra_info" -> extraInfo = if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull(); null
                } else {
                    reader.nextString()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Only keys found in the input replace the initial defaults, so an empty object yields
        // empty strings, a timestamp of 0 and null optional fields.
        return ClientData(
            requestContent = reqContent,
            userAgent = "",  // userAgent is not serialized
            timestamp = timestamp,
            tsSign = tsSign,
            tsSignRee = tsSignRee,
            requestSign = reqSign,
            requestSignRee = reqSignRee,
            reeOptAbGroup = reeOptAbGroup,
            extraInfo = extraInfo,
        )
    }
}
