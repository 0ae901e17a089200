/*
 * Reports how an upload ended: a remote reference, or a nullable failure message.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

internal interface FeedbackUploadEngineCallback {
    fun onSuccess(remoteReference: String)
    fun onFailure(message: String?)
}
