// Stand-in for the maker's settings SDK entry point: builds the generated `X$$Impl` class of a settings
// interface over a SharedPreferences storage named by its @Settings storageKey, and hands new payloads
// to every settings class built so far.
package com.bytedance.news.common.settings

import android.content.Context
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.news.common.settings.api.Storage
import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings
import com.bytedance.news.common.settings.internal.GlobalConfig
import com.bytedance.news.common.settings.internal.LocalCache
import java.util.concurrent.ConcurrentHashMap

object SettingsManager {

    private val instances = ConcurrentHashMap<Class<*>, ISettings>()

    @JvmStatic
    fun init(context: Context) {
        GlobalConfig.setContext(context)
    }

    @JvmStatic
    fun <T : ISettings> obtain(clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        instances[clazz]?.let { return it as T }
        val impl = try {
            Class.forName(clazz.name + "\$\$Impl", true, clazz.classLoader)
        } catch (_: ClassNotFoundException) {
            return null
        }
        val storageKey = clazz.getAnnotation(Settings::class.java)?.storageKey
        val storage = GlobalConfig.getContext()?.let { context ->
            storageKey?.let { SharedPreferencesStorage(context, it) }
        }
        val created = clazz.cast(impl.getConstructor(Storage::class.java).newInstance(storage))
        val existing = instances.putIfAbsent(clazz, created)
        @Suppress("UNCHECKED_CAST")
        if (existing != null) return existing as T
        created.updateSettings(null)
        return created
    }

    /** The last settings payload received, or null before any. */
    @JvmStatic
    fun obtainSettingsFast(context: Context): SettingsData? =
        LocalCache.getInstance(context).getLocalSettingsData("")

    /** A new payload (from the settings fetch, a test or the start): kept locally and applied to every settings class. */
    @JvmStatic
    fun updateSettings(data: SettingsData) {
        val context = GlobalConfig.getContext()
        LocalCache.getInstance(context).saveLocalSettingsData(context, data)
        instances.values.forEach { it.updateSettings(data) }
    }

    private class SharedPreferencesStorage(context: Context, name: String) : Storage {
        private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        private val editor = prefs.edit()

        override fun contains(key: String): Boolean = prefs.contains(key)

        override fun getString(key: String): String = prefs.getString(key, "") ?: ""

        override fun putString(key: String, value: String) {
            editor.putString(key, value)
        }

        override fun apply() {
            editor.apply()
        }
    }
}
