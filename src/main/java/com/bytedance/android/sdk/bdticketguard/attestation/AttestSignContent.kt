/*
 * Holds the sec_ts value to be signed, giving its SHA-256 digest lazily and converting to and from
 * a plain string.
 */
package com.bytedance.android.sdk.bdticketguard.attestation

import com.bytedance.android.sdk.bdticketguard.utils.TGSignContentUtils
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * @Description: Attest 加签内容
 */
data class AttestSignContent(
  @SerializedName("sec_ts") val secTs: String = ""
) {
  /**
   * Transient delegate keeps Gson from serializing the digest, which is null if hashing failed.
   */
  @delegate:Transient
  val encoded by lazy {
    sha256(TGSignContentUtils.buildSecTsContent(secTs))
  }

  fun serialize(): String {
    return secTs
  }

  companion object {
    fun deserialize(serialized: String): AttestSignContent {
      // Accepts either a bare sec_ts string or JSON carrying a sec_ts key.
      return if (serialized.contains("{") && serialized.contains("\"sec_ts\"")) {
        AttestSignContent(JSONObject(serialized).optString("sec_ts"))
      } else {
        AttestSignContent(serialized)
      }
    }
  }
}
