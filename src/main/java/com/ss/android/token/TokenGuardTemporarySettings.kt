/*
 * Keeps a persisted set of request paths in a temporary fallback configuration tied to a config
 * version from TokenGuardSettingManager. A lazily created Storage loads the set and version from
 * SharedPreferences once, then writes them back under a lock after each change. Before each
 * lookup, the stored version is compared with the latest one. If they differ, or none is stored,
 * the set is cleared, the new version is saved and the path is reported as absent. Public methods
 * do nothing or return false while the fallback switch is off, and catch the IllegalStateException
 * raised when no context exists.
 */
package com.ss.android.token

import android.content.Context

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.ticketguard.TokenGuardSettingManager
import com.ss.android.account.TTAccountInit

/**
 * 临时settings配置，存储临时的路径降级配置的相关信息
 */
object TokenGuardTemporarySettings {

    /**
     * Kotlin's default lazy does not cache a thrown exception, so if the context is missing, a
     * later access tries to build Storage again.
     */
    private val storage by lazy {
        Storage(context ?: throw IllegalStateException("Context is null"))
    }

    /**
     * 判断指定路径是否在临时配置中
     */
    fun isPathInTemporarySettings(path: String): Boolean {
        if (!TokenGuardSettingManager.isEnableTempFallbackConfig()) {
            return false
        }

        return try {
            // A version change wipes stored paths. Example: stored "3", latest "4" resets to "4"
            // with an empty set and returns false even for a path added earlier.
            if (checkShouldClearAllTemporarySettings()) {
                return false
            }

            val isInSettings = storage.needSignPaths.contains(path)
            if (isInSettings) {
                AccountLog.i(
                    "TokenGuardTemporarySettings",
                    "path is in temporary settings: $path, config_version: ${storage.configVersion}"
                )
            }
            isInSettings
        } catch (e: IllegalStateException) {
            AccountLog.e("TokenGuardTemporarySettings", "Context is null", e)
            false
        }
    }

    private fun checkShouldClearAllTemporarySettings(): Boolean {
        val latestConfigVersion = TokenGuardSettingManager.getConfigVersion()
        // A null stored version, as on first use, also forces a reset, so the first lookup always
        // returns false.
        if (storage.configVersion == null || latestConfigVersion != storage.configVersion) {
            resetAllTemporarySettings(latestConfigVersion)
            return true
        }
        return false
    }

    /**
     * Not wrapped in try, so a missing context reaches the caller as IllegalStateException from
     * the lazy storage.
     */
    fun resetAllTemporarySettings(latestConfigVersion: String) {
        storage.resetAllTemporarySettings(latestConfigVersion)
    }

    /**
     * 批量添加路径到临时配置
     * 已存在过的path自动忽略
     */
    fun addPaths(paths: Collection<String>) {
        if (!TokenGuardSettingManager.isEnableTempFallbackConfig()) {
            return
        }

        try {
            // The backing set ignores paths that are already present.
            storage.addPaths(paths)
            AccountLog.i(
                "TokenGuardTemporarySettings",
                "Paths added to temporary settings: $paths, config_version: ${storage.configVersion}"
            )
        } catch (e: IllegalStateException) {
            AccountLog.e("TokenGuardTemporarySettings", "Context is null when adding paths", e)
        }
    }

    /**
     * 添加单个路径到临时配置
     */
    fun addPath(path: String) {
        if (!TokenGuardSettingManager.isEnableTempFallbackConfig()) {
            return
        }

        try {
            storage.addPath(path)
            AccountLog.i(
                "TokenGuardTemporarySettings",
                "Path added to temporary settings: $path, config_version: ${storage.configVersion}"
            )
        } catch (e: IllegalStateException) {
            AccountLog.e("TokenGuardTemporarySettings", "Context is null", e)
        }
    }

    /**
     * Reports a path being added; hasConsumerContent is sent as 1 or 0 with the current config
     * version.
     */
    fun monitorPathAdded(path: String, remoteError: String, logId: String, hasConsumerContent: Boolean) {
        TTTokenMonitor.onEvent(
            "token_guard_update_fallback_config", jsonObjectOf(
                "path" to path,
                "remote_error" to remoteError,
                "logid" to logId,
                "has_consumer_content" to if (hasConsumerContent) 1 else 0,
                "token_config_version" to TokenGuardSettingManager.getConfigVersion(),
            )
        )
    }

    /**
     * Sends the same fields as monitorPathAdded under a different event name.
     */
    fun monitorTemporarySettingsStillFailed(
        path: String,
        remoteError: String,
        logId: String,
        hasConsumerContent: Boolean
    ) {
        TTTokenMonitor.onEvent(
            "token_guard_use_fallback_config_fail", jsonObjectOf(
                "path" to path,
                "remote_error" to remoteError,
                "logid" to logId,
                "has_consumer_content" to if (hasConsumerContent) 1 else 0,
                "token_config_version" to TokenGuardSettingManager.getConfigVersion(),
            )
        )
    }

    /**
     * Read again on every access, so saveToStorage uses the current application context rather
     * than the one Storage was built with.
     */
    private val context: Context?
        get() = TTAccountInit.getConfigMayNull()?.applicationContext

    private class Storage(context: Context) {

        companion object {
            private const val SP_NAME = "token_temporary_settings"
            private const val KEY_CONFIG_VERSION = "config_version"
            private const val KEY_NEED_SIGN_PATHS = "need_sign_paths"
        }

        // 用于保证复合操作的原子性
        private val writeLock = Any()

        /**
         * Volatile so lookups, which read without the lock, see the latest version.
         */
        @Volatile
        var configVersion: String? = null
            private set
        @Volatile
        private var _needSignPaths: MutableSet<String> = concurrentSet()
        /**
         * A read-only view of the live set, not a copy; lookups read it without taking writeLock.
         */
        val needSignPaths: Set<String> get() = _needSignPaths

        init {
            loadFromStorage(context)
        }

        private fun loadFromStorage(context: Context) {
            val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

            // A failed read yields null, which makes the next lookup reset everything.
            configVersion = runCatching {
                prefs.getString(KEY_CONFIG_VERSION, null)
            }.getOrNull()

            _needSignPaths = runCatching {
                // Copied because the set returned by SharedPreferences must not be modified.
                prefs.getStringSet(KEY_NEED_SIGN_PATHS, concurrentSet())?.toMutableSet()
                    ?: concurrentSet()
            }.getOrElse { concurrentSet() }
        }

        fun saveToStorage() {
            val context = TokenGuardTemporarySettings.context ?: run {
                AccountLog.e("TokenGuardTemporarySettings", "Context is null, unable to save temporary settings")
                return
            }

            val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            try {
                val editor = prefs.edit()
                editor.putString(KEY_CONFIG_VERSION, configVersion)
                // toSet stores a snapshot, so later changes to the live set do not alter what was
                // handed to the editor.
                editor.putStringSet(KEY_NEED_SIGN_PATHS, needSignPaths.toSet())
                // apply writes to disk in the background, so disk write failures do not reach the
                // catch block below.
                editor.apply()
            } catch (e: Exception) {
                AccountLog.e("TokenGuardTemporarySettings", "saveToStorage error", e)
            }
        }

        fun resetAllTemporarySettings(latestConfigVersion: String) {
            AccountLog.i(
                "TokenGuardTemporarySettings", "resetAllTemporarySettings, oldVersion: $configVersion, newVersion: $latestConfigVersion"
            )
            // Holding writeLock makes the version change, the clear and the save one step, so
            // addPath or addPaths cannot slip in between the clear and the save.
            synchronized(writeLock) {
                configVersion = latestConfigVersion
                _needSignPaths.clear()
                saveToStorage()
            }
        }

        fun addPath(path: String) {
            synchronized(writeLock) {
                _needSignPaths.add(path)
                saveToStorage()
            }
        }

        fun addPaths(paths: Collection<String>) {
            synchronized(writeLock) {
                _needSignPaths.addAll(paths)
                saveToStorage()
            }
        }

    }
}
