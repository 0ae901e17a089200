/*
 * Maps SensitiveString to and from a plain JSON string carrying the raw, unmasked value, so
 * serialized output is unaffected by the masking in toString.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class SensitiveStringTypeAdapter : TypeAdapter<SensitiveString>() {
    override fun write(jsonWriter: JsonWriter, sensitiveString: SensitiveString?) {
        jsonWriter.value(sensitiveString?.value)
    }

    override fun read(jsonReader: JsonReader): SensitiveString = SensitiveString(jsonReader.nextString())
}
