/*
 * Settings interface bound to storage key batch_push_switch; getConfig returns that setting as a
 * raw string.
 */
package com.bytedance.trae.network

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "batch_push_switch")
interface IDownSeqOrderingSettings : ISettings {
    fun getConfig(): String
}
