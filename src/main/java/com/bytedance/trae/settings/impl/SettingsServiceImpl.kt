/*
 * On each init call, passes the AppHost application to SettingsManager.init; nothing else is kept.
 */
package com.bytedance.trae.settings.impl

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.settings.api.ISettingsService

/** Gives the settings SDK the application, so settings classes read and store their values. */
class SettingsServiceImpl : ISettingsService {
    override fun init() {
        SettingsManager.init(AppHost.application)
    }
}
