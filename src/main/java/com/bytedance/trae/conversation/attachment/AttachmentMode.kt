/*
 * Lists the three modes an attachment draft can use.
 */
package com.bytedance.trae.conversation.attachment

enum class AttachmentMode {
    Work,
    Code,
    CodeRemote,
}
