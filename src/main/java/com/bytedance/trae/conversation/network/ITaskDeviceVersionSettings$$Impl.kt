/*
 * Backs ITaskDeviceVersionSettings with a Storage. The two getters read the minimum Trae Work and
 * IDE version strings, mark each read as exposed and may report it. updateSettings copies those
 * keys from incoming or locally cached settings data into the storage. MetaInfo entries under this
 * class's nova_settings key hold the settings version, the one-SP migration flag and the update
 * token, which together decide when cached data is reloaded.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.news.common.settings.api.Storage
import com.bytedance.news.common.settings.api.exposed.ExposedManager
import com.bytedance.news.common.settings.internal.GlobalConfig
import com.bytedance.news.common.settings.internal.IEnsureWrapper
import com.bytedance.news.common.settings.internal.InstanceCreator
import com.bytedance.news.common.settings.internal.LocalCache
import com.bytedance.news.common.settings.internal.MetaInfo
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

/**
 * mStorage is nullable and mutable, and every read and write checks it. With null storage the
 * getters return empty strings and updateSettings stores nothing.
 */
class `ITaskDeviceVersionSettings$$Impl`(private var mStorage: Storage?) :
  ITaskDeviceVersionSettings {
  private val mStickySettings = ConcurrentHashMap<String, Any>()

  private val mTransientSettings = ConcurrentHashMap<String, Any>()

  private val mCachedSettings = ConcurrentHashMap<String, Any>()

  private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
    override fun <T> create(c: Class<T>): T? {
      return null
    }
  }

  private val mExposedManager: ExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())

  /**
   * Reporting hook that may be null, so each report is guarded by a null check or a safe call.
   */
  private val iEnsure: IEnsure?

  init {
    iEnsure = IEnsureWrapper.getInstance()
  }

  fun updateSettings() {
  }

  override fun getTaskTargetMinWorkVersion(): String {
    // Marks the key as read before any check, so exposure is recorded even when storage is null or
    // the key is missing.
    mExposedManager.markExposed("cli_task_target_device_min_trae_work_version")
    // Reports the read as a not-reach-here event carrying the key, settings time and thread name.
    // This happens only when the manager asks for reporting and a reporter exists.
    if (ExposedManager.needsReporting("cli_task_target_device_min_trae_work_version") && iEnsure != null) {
      val params = mutableMapOf<String, String>()
      params["settings_key"] = "cli_task_target_device_min_trae_work_version"
      params["settings_time"] = ExposedManager.getSettingsUsingTime().toString()
      params["settings_thread_name"] = Thread.currentThread().name
      iEnsure.ensureNotReachHere("get settings key = cli_task_target_device_min_trae_work_version", params)
    }
    // Yields an empty string when storage is null, the key is absent or the stored value is null,
    // so it never returns null.
    val result: String = if (mStorage != null && mStorage!!.contains("cli_task_target_device_min_trae_work_version")) {
      mStorage!!.getString("cli_task_target_device_min_trae_work_version") ?: ""
    } else {
      ""
    }
    return result
  }

  /**
   * Same pattern as getTaskTargetMinWorkVersion, applied to the IDE minimum version key.
   */
  override fun getTaskTargetMinIdeVersion(): String {
    mExposedManager.markExposed("cli_task_target_device_min_trae_ide_version")
    if (ExposedManager.needsReporting("cli_task_target_device_min_trae_ide_version") && iEnsure != null) {
      val params = mutableMapOf<String, String>()
      params["settings_key"] = "cli_task_target_device_min_trae_ide_version"
      params["settings_time"] = ExposedManager.getSettingsUsingTime().toString()
      params["settings_thread_name"] = Thread.currentThread().name
      iEnsure.ensureNotReachHere("get settings key = cli_task_target_device_min_trae_ide_version", params)
    }
    val result: String = if (mStorage != null && mStorage!!.contains("cli_task_target_device_min_trae_ide_version")) {
      mStorage!!.getString("cli_task_target_device_min_trae_ide_version") ?: ""
    } else {
      ""
    }
    return result
  }

  // Without fresh data, falls back to the locally cached settings when the version changed,
  // a rebuild is needed or the one-SP migration has not been done yet.
  override fun updateSettings(settingsData: SettingsData?) {
    var settingsData: SettingsData? = settingsData
    val metaInfo: MetaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
    // A null argument means there is no fresh data, and only then does the method consider loading
    // the local cache.
    val tokenChange = settingsData == null
    if (tokenChange) {
      // True when the stored settings version for this class differs from the VERSION value, for
      // example when no version has been recorded yet.
      var needSaveToLocal = 1564516017 != metaInfo.getSettingsVersion("nova_settings_com.bytedance.trae.conversation.network.ITaskDeviceVersionSettings")
      if (needSaveToLocal) {
        settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
        try {
          // In one-SP mode the version is recorded only if cached data was found, so a miss
          // retries on the next null call. Otherwise it is recorded unconditionally.
          if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
            if (settingsData != null) {
              metaInfo.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.network.ITaskDeviceVersionSettings", 1564516017)
            }
          } else {
            metaInfo.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.network.ITaskDeviceVersionSettings", 1564516017)
          }
        } catch (e: Throwable) {
          // If the mode check throws, the version is still recorded when data was loaded, and the
          // error is reported.
          if (settingsData != null) {
            metaInfo.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.network.ITaskDeviceVersionSettings", 1564516017)
          }
          iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
        }
      } else {
        // The version matches here, so the cache is reloaded only if MetaInfo says this storage
        // key needs an update.
        val reBuildCache = metaInfo.needUpdate("nova_settings_com.bytedance.trae.conversation.network.ITaskDeviceVersionSettings", "")
        if (reBuildCache) {
          settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
        } else {
          try {
            // One-time migration that loads the cache and marks it done, so later null calls skip
            // this branch.
            if (settingsData == null && ExposedManager.isUseOneSpForAppSettingsStatic() &&
              !metaInfo.isOneSpMigrateDone("nova_settings_com.bytedance.trae.conversation.network.ITaskDeviceVersionSettings")) {
              settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
              metaInfo.setOneSpMigrateDone("nova_settings_com.bytedance.trae.conversation.network.ITaskDeviceVersionSettings")
            }
          } catch (e: Throwable) {
            iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
          }
        }
      }
    }
    // The local copy lets the null check smart-cast, since mStorage is a var.
    val storage = mStorage
    if (settingsData == null || storage == null) {
      return
    }
    val realAppSettings = settingsData.getAppSettings()
    if (realAppSettings != null) {
      // Only keys present in the app settings are written. Absent keys keep their previously
      // stored value rather than being cleared.
      if (realAppSettings.has("cli_task_target_device_min_trae_work_version")) {
        storage.putString("cli_task_target_device_min_trae_work_version", realAppSettings.optString("cli_task_target_device_min_trae_work_version"))
      }

      if (realAppSettings.has("cli_task_target_device_min_trae_ide_version")) {
        storage.putString("cli_task_target_device_min_trae_ide_version", realAppSettings.optString("cli_task_target_device_min_trae_ide_version"))
      }
    }

    // Commits the writes, and still runs when the app settings object is null.
    storage.apply()

    // Records the data's token for this storage key after writing, including for data loaded from
    // the cache.
    metaInfo.setStorageKeyUpdateToken("nova_settings_com.bytedance.trae.conversation.network.ITaskDeviceVersionSettings", settingsData.getToken())
  }
  companion object {
    private val VERSION = 1564516017

    private val GSON = Gson()
  }
}
