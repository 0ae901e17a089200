/*
 * Lists the upload states an attachment draft can be in.
 */
package com.bytedance.trae.conversation.attachment

enum class AttachmentState {
    Uploading,
    Ready,
    Error,
    Failed,
}
