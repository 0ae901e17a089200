/*
 * Enumerates the two routes an upload can take.
 */
package com.bytedance.trae.conversation.attachment

enum class UploadRoute {
    WorkAttachment,
    CodeImage,
}
