/*
 * Reasons a save can fail, each holding a lowercase string code.
 */
package com.bytedance.trae.conversation.tracker

enum class ShareSaveFailureReason(val value: String) {
    PERMISSION_DENIED("permission_denied"),
    WRITE_FAILED("write_failed"),
    IMAGE_UNAVAILABLE("image_unavailable"),
}
