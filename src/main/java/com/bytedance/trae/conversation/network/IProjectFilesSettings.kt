/*
 * Declares a settings interface, stored under the nova_settings key, with two nullable string
 * values that its implementation reads.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "nova_settings")
interface IProjectFilesSettings : ISettings {
    fun getCliTaskProjectFilesMinWorkVersion(): String?

    fun getCliTaskProjectFilesMinIdeVersion(): String?
}
