package com.bytedance.trae.conversation.attachment

/**
 * Upload path choice; any exhaustive when must handle both entries.
 */
internal enum class UploadRoute {
    WorkAttachment,
    CodeImage,
}
