/*
 * Holds one command tag's label, type and display data: remote icon URL, icon resource id, theme
 * color and style.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.conversation.widget.CustomTagStyle

data class ShareCommandTag(
    val label: String,
    val commandType: String,
    val iconUrl: String?,
    val tagThemeColor: String?,
    val iconRes: Int,
    val customStyle: CustomTagStyle?,
)
