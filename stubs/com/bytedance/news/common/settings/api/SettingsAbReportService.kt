// Stand-in for the maker's settings SDK: hook that receives the A/B version carried by the settings.
package com.bytedance.news.common.settings.api

interface SettingsAbReportService {
    fun setAbSDKVersion(vid: String?)
}
