package com.bytedance.trae.conversation.share

/**
 * The share panel's setup. The third-party share SDKs it would register are not part of this
 * build; the panel (StarbucksSharePanel) shares through the system share sheet.
 */
class SharePanelService {
    fun init() {
    }
}
