/*
 * Declares the two minimum-version string settings stored under nova_settings, which the $$Impl
 * class reads and updates.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "nova_settings")
interface ITaskDeviceVersionSettings : ISettings {
  fun getTaskTargetMinWorkVersion(): String

  fun getTaskTargetMinIdeVersion(): String
}
