/*
 * Kinds of share action, each mapped to a lowercase string code.
 */
package com.bytedance.trae.conversation.tracker

enum class ShareActionType(val value: String) {
    COPY_LINK("copy_link"),
    SAVE_QR_CODE("save_qrcode"),
    SAVE_IMAGE("save_image"),
    SYSTEM_SHARE("system_share"),
}
