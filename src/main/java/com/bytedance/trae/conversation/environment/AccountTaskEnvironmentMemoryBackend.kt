/*
 * Implements TaskEnvironmentMemoryBackend by passing string reads, writes and removals straight to
 * AccountSettingsKeva.keva under the caller's key.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.AccountSettingsKeva

internal object AccountTaskEnvironmentMemoryBackend : TaskEnvironmentMemoryBackend {
    override fun getString(key: String): String? {
        // A null default makes an absent key read as null.
        return AccountSettingsKeva.keva.getString(key, null)
    }

    override fun putString(key: String, value: String) {
        AccountSettingsKeva.keva.storeString(key, value)
    }

    override fun remove(key: String) {
        AccountSettingsKeva.keva.erase(key)
    }
}
