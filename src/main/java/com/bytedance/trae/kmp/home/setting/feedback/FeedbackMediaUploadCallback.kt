/*
 * Reports how an upload ended: a remote reference string on success, or a message that may be null
 * on failure.
 */
package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackMediaUploadCallback {
    fun onSuccess(remoteReference: String)

    fun onFailure(message: String?)
}
