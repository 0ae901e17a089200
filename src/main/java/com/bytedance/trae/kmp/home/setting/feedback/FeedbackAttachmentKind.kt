/*
 * Lists the two feedback attachment kinds: images and videos.
 */
package com.bytedance.trae.kmp.home.setting.feedback

enum class FeedbackAttachmentKind {
    Image,
    Video,
}
