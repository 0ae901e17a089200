package com.bytedance.trae.conversation.share

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager

/**
 * The share panel's setup: gives the share SDK the application context its channels check
 * installed apps with.
 */
class SharePanelService {
    fun init() {
        ShareConfigManager.getInstance().init(AppHost.application)
    }
}
