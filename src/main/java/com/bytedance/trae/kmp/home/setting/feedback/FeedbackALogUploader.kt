/*
 * Uploads the logs for a feedback scene over a time window. None discards every request. Default
 * reports to an observer, then forwards the request to KmpALog.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.log.KmpALog

fun interface FeedbackALogUploader {
    fun upload(
        scene: String,
        startTimeMillis: Long,
        endTimeMillis: Long,
    )

    companion object {
        val None = FeedbackALogUploader { _, _, _ ->
        }

        // Default uses the no-op observer.
        val Default = default()

        // The observer sees the original milliseconds; integer division truncates, so 1_999 ms
        // becomes 1 s.
        fun default(observer: FeedbackDomainObserver = NoopFeedbackDomainObserver): FeedbackALogUploader =
            FeedbackALogUploader { scene, startTimeMillis, endTimeMillis ->
                observer.onALogUpload(scene, startTimeMillis, endTimeMillis)
                // KmpALog.upload takes seconds; the caller passes milliseconds.
                KmpALog.upload(
                    scene = scene,
                    startTimeSeconds = startTimeMillis / 1_000L,
                    endTimeSeconds = endTimeMillis / 1_000L,
                )
            }
    }
}
