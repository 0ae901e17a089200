/*
 * Computes SHA-256 digests for attestation signing content, logging any exception and returning
 * null instead of throwing.
 */
package com.bytedance.android.sdk.bdticketguard.attestation

import com.bytedance.android.sdk.bdticketguard.TGLog
import java.security.MessageDigest

internal fun sha256(content: ByteArray): ByteArray? {
  try {
    val messageDigest = MessageDigest.getInstance("SHA-256")
    return messageDigest.digest(content)
  } catch (e: Exception) {
    TGLog.e("AttestSignSha256", "Exception during sha256", e)
    return null
  }
}
