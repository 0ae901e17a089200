/*
 * Declares a settings interface stored under "nova_settings" with one String getter, which
 * IAppLogPerfSettings$$Impl implements.
 */
package com.bytedance.trae.init.task

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "nova_settings")
interface IAppLogPerfSettings : ISettings{

    fun getBdTrackerPerfConfig() : String

}
