/*
 * Plain value holding one context item's label, name or path, optional MIME type, directory flag
 * and icon resource.
 */
package com.bytedance.trae.conversation.chat.share

data class ShareUserContextTag(
    val label: String,
    val nameOrPath: String,
    val mimeType: String?,
    val isDirectory: Boolean,
    val iconRes: Int,
)
