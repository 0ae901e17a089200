// Stand-in for the maker's settings SDK: the interface every generated settings class implements.
package com.bytedance.news.common.settings.api.annotation

import com.bytedance.news.common.settings.api.SettingsData

interface ISettings {
    fun updateSettings(settingsData: SettingsData?)
}
