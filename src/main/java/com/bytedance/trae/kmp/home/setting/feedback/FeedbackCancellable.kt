/*
 * Single-method handle, writable as a lambda, that callers call to cancel.
 */
package com.bytedance.trae.kmp.home.setting.feedback

fun interface FeedbackCancellable {
    fun cancel()
}
