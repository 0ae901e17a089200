/*
 * Turns one named JSON section of the account settings into typed properties that subclasses
 * declare with the setting* factories. Every read goes through SettingDelegate.getValue. Non-lazy
 * properties ask getLatestConfig, while lazy ones read a shared snapshot in lazyConfig.
 * getLatestConfig fetches via getSettings and adopts a different object only once the minimum
 * interval allows, then calls onSettingsUpdated; refreshSettings skips the interval.
 */
package com.bytedance.sdk.account.settings

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.service.manager.ServiceDelegate
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.json.JSONArray
import org.json.JSONObject

/**
 * 账号 SDK settings 配置基类
 */
abstract class BaseSettings {

    companion object {
        private const val TAG = "AccountSdkSettings"

        /**
         * Shared by every subclass: when true, satisfyUpdateMinInterval always passes, so any new
         * object from getSettings is adopted at once.
         */
        var ignoreInterval = false

        private const val DEFAULT_UPDATE_MIN_INTERVAL_MS = 1000L
    }

    /**
     * 距上次更新超过该属性值（单位毫秒）才会更新配置。默认1秒
     */
    protected open val updateMinIntervalMs = DEFAULT_UPDATE_MIN_INTERVAL_MS

    private val settingGetterService by ServiceDelegate(ISettingsGetter::class.java)

    /**
     * Subclasses may override this source; it is called on every getLatestConfig, even when the
     * interval check then discards its result.
     */
    protected open fun getSettings(): JSONObject? = settingGetterService.getSettings(settingName)

    /**
     * Zero means never updated, which lets the first new config through regardless of the
     * interval.
     */
    internal var lastUpdateTimeMs: Long = 0L

    @Volatile
    private var isErrorLogged = false

    @Volatile
    internal var config: JSONObject? = null

    abstract val settingName: String

    /**
     * Runs after config has been replaced; old is null on the first update.
     */
    open fun onSettingsUpdated(old: JSONObject?, new: JSONObject?) {
    }

    internal fun getLatestConfig(forceRefresh: Boolean = false): JSONObject? {
        val new = getSettings()
        val now = System.currentTimeMillis()
        // Compares by reference: a re-created but equal JSONObject counts as new, and returning
        // the same instance never triggers onSettingsUpdated. When throttled, the previous config
        // is returned.
        if (new !== config &&
            (forceRefresh || satisfyUpdateMinInterval(now))
        ) {
            val old = config
            config = new
            lastUpdateTimeMs = now
            onSettingsUpdated(old, new)
        }
        return config
    }

    /**
     * With a 1000 ms interval and lastUpdateTimeMs 5000, time 5800 fails, 6000 fails because the
     * check is strict, and 6001 passes; a time below 5000 also passes.
     */
    internal fun satisfyUpdateMinInterval(time: Long): Boolean =
        ignoreInterval || updateMinIntervalMs <= 0 || time < lastUpdateTimeMs || lastUpdateTimeMs <= 0 || (time - lastUpdateTimeMs) > updateMinIntervalMs

    abstract class SettingDelegate<T> : ReadOnlyProperty<BaseSettings, T> {

        abstract val lazy: Boolean

        abstract fun getSettings(config: JSONObject?): T

        final override fun getValue(thisRef: BaseSettings, property: KProperty<*>): T {
            // Non-lazy properties fetch on every read, so they follow updates as far as the
            // interval permits.
            if (!lazy) {
                return getSettings(thisRef.getLatestConfig())
            }
            thisRef.lazyConfig?.let { getSettings(it) }?.let { return it }
            // Locks this delegate, not the settings object; the repeated check avoids refetching
            // after another thread has filled the snapshot.
            synchronized(this) {
                return (thisRef.lazyConfig?.let { getSettings(it) })
                    ?: thisRef.getLatestConfig().let { latest ->
                        getSettings(latest).also {
                            // The first lazy read stores one copy shared by all lazy properties of
                            // this instance; later config changes and refreshSettings do not reach
                            // it. A null latest leaves it null, so the next read fetches again.
                            thisRef.lazyConfig = latest?.clone()
                        }
                    }
            }
        }

        /**
         * Copies top-level keys only; nested objects and arrays stay the same instances.
         */
        private fun JSONObject.clone() = JSONObject().let { new ->
            keys().forEach {
                new.put(it, this@clone.get(it))
            }
            return@let new
        }

    }

    @Volatile
    internal var lazyConfig: JSONObject? = null

    protected fun settingBoolean(key: String, defaultValue: Boolean): SettingDelegate<Boolean> =
        SettingBoolean(key, defaultValue, false)

    protected fun settingBooleanLazy(key: String, defaultValue: Boolean): SettingDelegate<Boolean> =
        SettingBoolean(key, defaultValue, true)

    private class SettingBoolean(
        val key: String,
        val defaultValue: Boolean,
        override val lazy: Boolean,
    ) : SettingDelegate<Boolean>() {
        override fun getSettings(config: JSONObject?): Boolean {
            // A null config, a missing key or an unreadable value gives defaultValue; the other
            // typed delegates follow the same rule.
            return config?.optBoolean(key, defaultValue) ?: defaultValue
        }
    }

    protected fun settingList(key: String): SettingDelegate<List<String>?> = SettingList(key, false)
    protected fun settingListLazy(key: String): SettingDelegate<List<String>?> = SettingList(key, true)

    private class SettingList(
        val key: String,
        override val lazy: Boolean,
    ) : SettingDelegate<List<String>?>() {
        override fun getSettings(config: JSONObject?): List<String>? {
            // Returns null, not an empty list, when the config or array is absent; each element is
            // converted with optString.
            return config?.optJSONArray(key)?.toStringList()
        }

        private fun JSONArray?.toStringList(): List<String>? {
            return this?.let { array ->
                val list = mutableListOf<String>()
                for (i in 0 until array.length()) {
                    list.add(array.optString(i))
                }
                list
            }
        }
    }

    protected fun settingInt(key: String, defaultValue: Int): SettingDelegate<Int> = SettingInt(key, defaultValue, false)
    protected fun settingIntLazy(key: String, defaultValue: Int): SettingDelegate<Int> = SettingInt(key, defaultValue, true)

    private class SettingInt(
        val key: String,
        val defaultValue: Int,
        override val lazy: Boolean,
    ) : SettingDelegate<Int>() {
        override fun getSettings(config: JSONObject?): Int {
            return config?.optInt(key, defaultValue) ?: defaultValue
        }
    }

    protected fun settingLong(key: String, defaultValue: Long): SettingDelegate<Long> = SettingLong(key, defaultValue, false)
    protected fun settingLongLazy(key: String, defaultValue: Long): SettingDelegate<Long> = SettingLong(key, defaultValue, true)

    private class SettingLong(
        val key: String,
        val defaultValue: Long,
        override val lazy: Boolean,
    ) : SettingDelegate<Long>() {
        override fun getSettings(config: JSONObject?): Long {
            return config?.optLong(key, defaultValue) ?: defaultValue
        }
    }

    protected fun settingString(key: String, defaultValue: String): SettingDelegate<String> = SettingString(key, defaultValue, false)
    protected fun settingStringLazy(key: String, defaultValue: String): SettingDelegate<String> =
        SettingString(key, defaultValue, true)

    private class SettingString(
        val key: String,
        val defaultValue: String,
        override val lazy: Boolean,
    ) : SettingDelegate<String>() {
        override fun getSettings(config: JSONObject?): String {
            return config?.optString(key, defaultValue) ?: defaultValue
        }
    }

    protected fun <T> settingCustom(getter: (config: JSONObject?) -> T): SettingDelegate<T> =
        SettingCustom(getter, false)

    protected fun <T> settingCustomLazy(getter: (config: JSONObject?) -> T): SettingDelegate<T> =
        SettingCustom(getter, true)

    private class SettingCustom<T>(
        val getter: (config: JSONObject?) -> T,
        override val lazy: Boolean,
    ) : SettingDelegate<T>() {
        @Volatile
        private var cacheConfig: JSONObject? = null

        // Sentinel separating "never computed" from a cached null result.
        private object UNINITIALIZED

        @Volatile
        private var _cache: Any? = UNINITIALIZED

        override fun getSettings(config: JSONObject?): T {
            // Non-lazy delegates recompute whenever the config object differs from the one last
            // used. Lazy delegates compute once and keep that result.
            if ((!lazy && cacheConfig !== config) || (_cache === UNINITIALIZED)) {
                return synchronized(this) {
                    if ((!lazy && cacheConfig !== config) || (_cache === UNINITIALIZED)) {
                        // do cache
                        getter(config).also {
                            _cache = it
                            cacheConfig = config
                        }
                    } else {
                        _cache as T
                    }
                }
            }
            return _cache as T
        }

    }

    /**
     * Ignores the interval but still adopts only a different object; lazy snapshots are left
     * unchanged.
     */
    fun refreshSettings() {
        AccountLog.i(TAG, "refreshSettings: $settingName")
        getLatestConfig(true)
    }

}
