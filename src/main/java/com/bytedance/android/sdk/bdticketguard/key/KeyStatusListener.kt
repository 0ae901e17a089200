package com.bytedance.android.sdk.bdticketguard.key

/**
 * Notified after a key is generated.
 */
interface KeyStatusListener {
    /**
     * Callback when a key is successfully generated.
     * @param scene The scene/context in which the key was generated
     */
    fun onKeyGenerateSuccess(scene: String)
}
