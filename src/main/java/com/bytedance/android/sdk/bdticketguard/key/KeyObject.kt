package com.bytedance.android.sdk.bdticketguard.key

/**
 * Base class for key objects.
 */
abstract class KeyObject(val newKey: Boolean) {

    /**
     * Get public key in Base64 format
     * @param encodeFlag Base64 encoding flag
     * @return Base64 encoded public key
     */
    abstract fun getPublicKeyBase64(encodeFlag: Int): String

    /**
     * Check if this key object is complete and ready for use
     * @return true if key is available and properly initialized
     */
    abstract fun isComplete(): Boolean

}
