/*
 * Passes a non-empty vid from SettingsAbReportService to IApplog as the external A/B version; null
 * or empty ones are dropped.
 */
package com.bytedance.trae.settings.impl

import com.bytedance.news.common.settings.api.SettingsAbReportService
import com.bytedance.trae.applog.api.IApplog

class SettingsAbVersionServiceImpl : SettingsAbReportService {
    override fun setAbSDKVersion(vid: String?) {
        if (vid.isNullOrEmpty()) return
        IApplog.setExternalAbVersionFromSettings(vid)
    }
}
