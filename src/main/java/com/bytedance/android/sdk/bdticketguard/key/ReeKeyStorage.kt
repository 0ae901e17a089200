package com.bytedance.android.sdk.bdticketguard.key

import com.google.gson.annotations.SerializedName

/**
 * REE key storage class
 * Used to store REE mode key data
 */
class ReeKeyStorage(
    /**
     * Public key
     */
    @SerializedName("public_key")
    val publicKey: String = "",

    /**
     * Private key
     */
    @SerializedName("private_key")
    val privateKey: String = "",

    /**
     * ECDH key
     */
    @SerializedName("ecdh_key")
    val ecdhKey: String = "",

    /**
     * ECDH key source identifier
     */
    @SerializedName("ecdh_key_from")
    val ecdhKeyFrom: String = "",

    /**
     * Server certificate serial number
     */
    @SerializedName("server_cert_sn")
    val serverCertSn: String = "",

    /**
     * Key data version
     */
    @SerializedName("key_data_version")
    val keyDataVersion: Int? = 0,

    /**
     * Legacy key flag
     *
     * This field will not be serialized
     */
    @Transient
    var isLegacyKey: Boolean = false
) {
    /**
     * Check whether basic required fields are present
     */
    fun hasBasicKeys(): Boolean {
        // Only the public and private keys are checked. The ECDH key, its source and the server
        // certificate serial may still be empty, so callers that need them must check them
        // separately.
        return publicKey.isNotEmpty() && privateKey.isNotEmpty()
    }
}
