// Stand-in for the maker's ticket-guard SDK TEE key object helpers: a public key as Base64 of its X.509 encoding.
package com.bytedance.android.sdk.bdticketguard.key

import android.util.Base64
import java.security.PublicKey
import java.security.interfaces.ECPublicKey

object TeeKeyObject {
    @JvmStatic
    fun parseBase64PublicKey(publicKey: ECPublicKey, flag: Int): String = Base64.encodeToString(publicKey.encoded, flag)

    @JvmStatic
    fun toBase64Key(publicKey: PublicKey?): String =
        publicKey?.let { Base64.encodeToString(it.encoded, Base64.NO_WRAP) }.orEmpty()
}
