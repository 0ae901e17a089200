/*
 * Holds an attachment's type, remote reference and optional local preview URI.
 */
package com.bytedance.trae.kmp.home.setting.feedback

data class FeedbackRemoteAttachment(
    val type: String,
    val remoteRef: String,
    val localPreviewUri: String? = null,
)
