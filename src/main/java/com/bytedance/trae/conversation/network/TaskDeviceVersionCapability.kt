/*
 * Decides whether the device that will run a task meets a configured minimum app version. The
 * public evaluate picks a feature flag and settings key for the CliType, reads the raw setting,
 * resolves it through EffectiveSettings, and passes the string to the internal overload, which
 * parses and compares. Every uncertain case fails open to Supported: REMOTE, a disabled flag,
 * unreadable or invalid config, and an invalid current version.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.settings.api.EffectiveSettings
import com.bytedance.trae.settings.api.feature.Feature
import com.bytedance.trae.settings.api.feature.FeatureCapability
import com.bytedance.trae.utils.logger.TraeLogUtil
import com.google.gson.JsonParser

internal object TaskDeviceVersionCapability {
    private const val TAG = "TaskDeviceVersion"
    private const val WORK_SETTINGS_KEY = "cli_task_target_device_min_trae_work_version"
    private const val IDE_SETTINGS_KEY = "cli_task_target_device_min_trae_ide_version"
    private const val SOLO_MIN_VERSION_KEY = "solo_min_version"

    /**
     * Collects flag state and config for cliType, then delegates the decision; the later REMOTE
     * branches exist only so each when stays exhaustive.
     */
    fun evaluate(
        cliType: CliType,
        currentVersion: String?
    ): TaskDeviceVersionResult {
        if (cliType == CliType.REMOTE) {
            return TaskDeviceVersionResult.Supported
        }

        val featureEnabled = when (cliType) {
            CliType.LOCAL -> FeatureCapability.isEnabled(
                Feature.CLI_TASK_TARGET_DEVICE_MIN_TRAE_WORK_VERSION
            )

            CliType.IDE -> FeatureCapability.isEnabled(
                Feature.CLI_TASK_TARGET_DEVICE_MIN_TRAE_IDE_VERSION
            )

            CliType.REMOTE -> false
        }
        if (!featureEnabled) {
            TraeLogUtil.i(
                TAG,
                "task target version gate disabled for cliType=${cliType.value}"
            )
            return TaskDeviceVersionResult.Supported
        }

        val settingsKey = when (cliType) {
            CliType.LOCAL -> WORK_SETTINGS_KEY
            CliType.IDE -> IDE_SETTINGS_KEY
            CliType.REMOTE -> return TaskDeviceVersionResult.Supported
        }
        // Any exception while fetching settings is logged and becomes null, so a broken settings
        // source cannot block the task.
        val rawSettings = runCatching {
            val taskDeviceVersionSettings =
                SettingsManager.obtain(ITaskDeviceVersionSettings::class.java)
            when (cliType) {
                CliType.LOCAL -> taskDeviceVersionSettings?.getTaskTargetMinWorkVersion()
                CliType.IDE -> taskDeviceVersionSettings?.getTaskTargetMinIdeVersion()
                CliType.REMOTE -> null
            }
        }.onFailure { error ->
            TraeLogUtil.w(TAG, "obtain task target version settings failed", error)
        }.getOrNull()
        // Anything other than a String becomes null here and later fails open.
        val effectiveConfig = EffectiveSettings
            .value(
                topLevelKey = settingsKey,
                production = rawSettings
            ) as? String
        // Only the slot matching cliType is filled.
        val workConfig = if (cliType == CliType.LOCAL) effectiveConfig else null
        val ideConfig = if (cliType == CliType.IDE) effectiveConfig else null

        return evaluate(
            cliType = cliType,
            currentVersion = currentVersion,
            workConfig = workConfig,
            ideConfig = ideConfig,
            featureEnabled = featureEnabled
        )
    }

    /**
     * Takes every input as a parameter and reads no settings or flags itself, so it repeats the
     * REMOTE and flag checks.
     */
    internal fun evaluate(
        cliType: CliType,
        currentVersion: String?,
        workConfig: String?,
        ideConfig: String?,
        featureEnabled: Boolean
    ): TaskDeviceVersionResult {
        if (cliType == CliType.REMOTE || !featureEnabled) {
            return TaskDeviceVersionResult.Supported
        }

        val rawRequiredVersion = when (cliType) {
            CliType.LOCAL -> workConfig
            CliType.IDE -> ideConfig
            CliType.REMOTE -> return TaskDeviceVersionResult.Supported
        }
        // Example: {"solo_min_version":"1.2.0"} yields "1.2.0"; a missing key, blank value or
        // malformed JSON yields null and fails open.
        val requiredVersion = parseMinimumVersion(rawRequiredVersion)
        if (requiredVersion == null || !IdeVersionComparator.isValid(requiredVersion)) {
            TraeLogUtil.w(
                TAG,
                "invalid minimum version config for cliType=${cliType.value}"
            )
            return TaskDeviceVersionResult.Supported
        }

        // An unusable device version allows the task rather than blocking it, as with bad config.
        if (!IdeVersionComparator.isValid(currentVersion)) {
            TraeLogUtil.w(
                TAG,
                "current version is empty or invalid for cliType=${cliType.value}, fail open"
            )
            return TaskDeviceVersionResult.Supported
        }

        // Otherwise UpgradeRequired carries both the current and the required version strings.
        return if (IdeVersionComparator.isGreaterOrEqual(currentVersion, requiredVersion)) {
            TaskDeviceVersionResult.Supported
        } else {
            TaskDeviceVersionResult.UpgradeRequired(
                currentVersion = currentVersion,
                minimumVersion = requiredVersion
            )
        }
    }

    /**
     * Reads solo_min_version only as a non-blank primitive; non-object JSON makes asJsonObject
     * throw, which is logged and mapped to null.
     */
    private fun parseMinimumVersion(rawConfig: String?): String? {
        if (rawConfig.isNullOrBlank()) {
            return null
        }
        return runCatching {
            val element = JsonParser.parseString(rawConfig).asJsonObject.get(SOLO_MIN_VERSION_KEY)
            element?.takeIf { it.isJsonPrimitive }
                ?.asString
                ?.takeIf { it.isNotBlank() }
        }.onFailure { error ->
            TraeLogUtil.w(TAG, "parse minimum version config failed", error)
        }.getOrNull()
    }
}
