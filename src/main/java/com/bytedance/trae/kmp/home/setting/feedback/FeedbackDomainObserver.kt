/*
 * Callback contract for feedback draft snapshots and clears, log uploads over a time range, and
 * ignored media upload callbacks.
 */
package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackDomainObserver {
    fun onDraftSnapshot(
        identity: String,
        json: String
    )

    fun onDraftCleared(identity: String)

    fun onALogUpload(
        scene: String,
        startTimeMillis: Long,
        endTimeMillis: Long
    )

    fun onUploadCallbackIgnored(mediaId: String)
}
