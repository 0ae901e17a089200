/*
 * Declares the remote settings read from the nova_settings store.
 */
package com.bytedance.trae.kmp.settings

import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings
import com.google.gson.JsonObject

/** Remote switches of the Compose pages ("enable_cmp_pages"): one boolean per page key. */
@Settings(storageKey = "nova_settings")
interface ICmpPageSettings : ISettings {
    /**
     * A raw Gson object, so callers read each page's boolean themselves.
     */
    val enableCmpPages: JsonObject?
}
