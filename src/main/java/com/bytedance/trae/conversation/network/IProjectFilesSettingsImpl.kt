/*
 * Implements IProjectFilesSettings by reading two string values from a Storage and refreshing them
 * from settings data. Each getter marks its key as exposed and may report the read through
 * IEnsure. It then returns the stored string, or an empty string when there is no storage or no
 * such key. updateSettings, when passed null, uses MetaInfo's version, update and migration state
 * to decide whether to load the local cached settings data. It then copies whichever of the two
 * keys the app settings JSON holds into the same Storage, applies it, and records the data's
 * token.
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
import org.json.JSONObject

/**
 * A null mStorage makes both getters return an empty string and makes updateSettings write
 * nothing.
 */
class `IProjectFilesSettings$$Impl`(private var mStorage: Storage?) : IProjectFilesSettings {
    fun updateSettings() {}
    private val mStickySettings: MutableMap<String?, Any?> = ConcurrentHashMap<String?, Any?>(16)
    private val mTransientSettings: MutableMap<String?, Any?> = ConcurrentHashMap<String?, Any?>(16)
    private val mCachedSettings: MutableMap<String?, Any?> =
        ConcurrentHashMap<String?, Any?>(16)
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
        override fun <T> create(c: Class<T>?): T? {
            return null
        }
    }
    private var mExposedManager: ExposedManager? = null
    private var iEnsure: IEnsure? = null

    /**
     * Both getters dereference mExposedManager with !!, so they depend on this block having set
     * it.
     */
    init {
        mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
        iEnsure = IEnsureWrapper.getInstance()
    }

    /**
     * Reads through the same Storage that updateSettings writes, so it returns whatever the last
     * update stored for this key.
     */
    override fun getCliTaskProjectFilesMinWorkVersion(): String? {
        mExposedManager!!.markExposed("cli_task_project_files_min_work_version")
        // The read is reported only when ExposedManager asks for it and an IEnsure exists. The
        // report carries the key, the settings-using time as a string and the calling thread's
        // name.
        if (ExposedManager.needsReporting("cli_task_project_files_min_work_version") && iEnsure != null) {
            val map: MutableMap<String?, String?> = HashMap<String?, String?>()
            map.put("settings_key", "cli_task_project_files_min_work_version")
            map.put("settings_time", ExposedManager.getSettingsUsingTime().toString() + "")
            map.put("settings_thread_name", Thread.currentThread().name)
            iEnsure!!.ensureNotReachHere("get settings key = cli_task_project_files_min_work_version", map)
        }
        // The contains check lets an absent key fall through to the empty-string default instead
        // of whatever getString gives for a missing key.
        if (mStorage != null && mStorage!!.contains("cli_task_project_files_min_work_version")) {
            return mStorage!!.getString("cli_task_project_files_min_work_version")
        }
        return ""
    }

    /**
     * Same flow as the work-version getter, on the IDE-version key.
     */
    override fun getCliTaskProjectFilesMinIdeVersion(): String? {
        mExposedManager!!.markExposed("cli_task_project_files_min_ide_version")
        if (ExposedManager.needsReporting("cli_task_project_files_min_ide_version") && iEnsure != null) {
            val map: MutableMap<String?, String?> = HashMap<String?, String?>()
            map.put("settings_key", "cli_task_project_files_min_ide_version")
            map.put("settings_time", ExposedManager.getSettingsUsingTime().toString() + "")
            map.put("settings_thread_name", Thread.currentThread().name)
            iEnsure!!.ensureNotReachHere("get settings key = cli_task_project_files_min_ide_version", map)
        }
        if (mStorage != null && mStorage!!.contains("cli_task_project_files_min_ide_version")) {
            return mStorage!!.getString("cli_task_project_files_min_ide_version")
        }
        return ""
    }

    /**
     * A non-null settingsData skips all MetaInfo checks and goes straight to writing storage. A
     * null one may be replaced by locally cached data, or may stay null and leave storage
     * untouched.
     */
    override fun updateSettings(
        settingsData: SettingsData?
    ) {
        // The parameter is read-only in Kotlin, so this copy is what the branches below reassign.
        var settingsData: SettingsData? = settingsData
        val metaInfo: MetaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
        if (settingsData == null) {
            // A stored settings version other than this one means the local cache has to be reloaded
            if (420476321 != metaInfo.getSettingsVersion("nova_settings_" + IProjectFilesSettings::class.java.getName())) {
                settingsData =
                    LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    // In one-SP mode the version is saved only when local data was found, so a
                    // missing cache leaves the mismatch and the next null call retries. Otherwise
                    // the version is saved unconditionally.
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (settingsData != null) {
                            metaInfo.setSettingsVersion(
                                "nova_settings_" + IProjectFilesSettings::class.java.getName(),
                                420476321
                            )
                        }
                    } else {
                        metaInfo.setSettingsVersion(
                            "nova_settings_" + IProjectFilesSettings::class.java.getName(),
                            420476321
                        )
                    }
                } catch (t: Throwable) {
                    // If the one-SP check throws, this falls back to the one-SP rule (save only
                    // with data) and reports the throwable.
                    if (settingsData != null) {
                        metaInfo.setSettingsVersion(
                            "nova_settings_" + IProjectFilesSettings::class.java.getName(),
                            420476321
                        )
                    }
                    if (iEnsure != null) {
                        iEnsure!!.ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            } else if (metaInfo.needUpdate(
                    "nova_settings_" + IProjectFilesSettings::class.java.getName(),
                    ""
                )
            ) {
                settingsData =
                    LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
            } else {
                try {
                    // This is a one-time migration load: marking it done makes later null calls
                    // with a matching version skip this branch.
                    if (settingsData == null && ExposedManager.isUseOneSpForAppSettingsStatic() && !metaInfo.isOneSpMigrateDone(
                            "nova_settings_" + IProjectFilesSettings::class.java.getName()
                        )
                    ) {
                        settingsData =
                            LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                        metaInfo.setOneSpMigrateDone("nova_settings_" + IProjectFilesSettings::class.java.getName())
                    }
                } catch (t: Throwable) {
                    if (iEnsure != null) {
                        iEnsure!!.ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            }
        }
        // Keys missing from the JSON leave their earlier stored values in place, because only keys
        // present are written.
        if (settingsData != null && mStorage != null) {
            val jSONObject: JSONObject? = settingsData.getAppSettings()
            if (jSONObject != null) {
                // The has check stops a missing key from being overwritten with optString's
                // default.
                if (jSONObject.has("cli_task_project_files_min_work_version")) {
                    val cliTaskProjectFilesMinWorkVersion: String? = jSONObject.optString(
                        "cli_task_project_files_min_work_version"
                    )
                    mStorage!!.putString(
                        "cli_task_project_files_min_work_version",
                        cliTaskProjectFilesMinWorkVersion
                    )
                }
                if (jSONObject.has("cli_task_project_files_min_ide_version")) {
                    val cliTaskProjectFilesMinIdeVersion: String? = jSONObject.optString(
                        "cli_task_project_files_min_ide_version"
                    )
                    mStorage!!.putString(
                        "cli_task_project_files_min_ide_version",
                        cliTaskProjectFilesMinIdeVersion
                    )
                }
            }
            // This runs even when getAppSettings returned null, so the token is recorded although
            // no value changed.
            mStorage!!.apply()
            metaInfo.setStorageKeyUpdateToken(
                "nova_settings_" + IProjectFilesSettings::class.java.getName(),
                settingsData.getToken()
            )
        }
    }

    companion object {
        private val GSON: Gson = Gson()
        /**
         * Holds the same number that updateSettings uses as a literal, so changing the version
         * means changing every literal too.
         */
        private val VERSION: Int = 420476321
    }
}
