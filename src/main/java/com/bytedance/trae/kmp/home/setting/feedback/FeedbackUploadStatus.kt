/*
 * Three states of a feedback upload: in progress, finished, or failed.
 */
package com.bytedance.trae.kmp.home.setting.feedback

enum class FeedbackUploadStatus {
    Uploading,
    Uploaded,
    Failed
}
