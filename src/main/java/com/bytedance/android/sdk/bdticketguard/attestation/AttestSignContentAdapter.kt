/*
 * Gson adapter that stores AttestSignContent as one JSON string, its sec_ts, and reads it back
 * through deserialize, which also accepts JSON-object text.
 */
package com.bytedance.android.sdk.bdticketguard.attestation

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class AttestSignContentAdapter : TypeAdapter<AttestSignContent>() {

  override fun write(out: JsonWriter, value: AttestSignContent?) {
    out.value(value?.serialize())
  }

  override fun read(`in`: JsonReader): AttestSignContent {
    return AttestSignContent.deserialize(`in`.nextString())
  }
}
