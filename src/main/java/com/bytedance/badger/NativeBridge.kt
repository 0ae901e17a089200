/*
 * Declares the one JNI call; it fails with UnsatisfiedLinkError until its native library is
 * loaded.
 */
package com.bytedance.badger

/**
 * The native core's single entry: takes a request frame and returns the result frame.
 */
object NativeBridge {
    @JvmStatic
    external fun callNative(payload: ByteArray, extra: Any?): ByteArray?
}
