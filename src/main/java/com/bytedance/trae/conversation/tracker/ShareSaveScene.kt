/*
 * Save scenes whose codes match the save actions in ShareActionType.
 */
package com.bytedance.trae.conversation.tracker

enum class ShareSaveScene(val value: String) {
    QR_CODE("save_qrcode"),
    IMAGE("save_image"),
}
