/*
 * Labels where an attachment originates: either TOS or HUB_SESSION.
 */
package com.bytedance.trae.conversation.chat.share

enum class AttachmentSource {
  TOS,
  HUB_SESSION,
}
