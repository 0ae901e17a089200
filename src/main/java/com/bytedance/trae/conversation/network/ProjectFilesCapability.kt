package com.bytedance.trae.conversation.network

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.utils.logger.TraeLogUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Encapsulates all logic that decides whether the current device/environment
 * supports project-wide `@` files injection + project file references.
 *
 * Decision table (priority from top to bottom):
 *   1. REMOTE (cloud)   → always supported
 *   2. IDE-managed CLI  → requires a non-blank cliId, `enable_ide_open` == true in the
 *                         [IProjectFilesSettings.cliTaskProjectFilesMinIdeVersion] config
 *                         AND [ideVersion] >= its `solo_min_ide_version`
 *   3. SOLO app-managed → requires a non-blank cliId and [ideVersion] >= `solo_min_work_version`
 *                         from the [IProjectFilesSettings.cliTaskProjectFilesMinWorkVersion] config
 *
 * Empty/null/invalid thresholds are normalized to `0.0.1`.
 */
internal object ProjectFilesCapability {

    const val DEFAULT_MIN_IDE_VERSION = "0.0.1"

    const val DEFAULT_MIN_WORK_VERSION = "0.0.1"

    private const val TAG = "ProjectFilesCapability"

    private const val ENABLE_IDE_OPEN_KEY = "enable_ide_open"

    private const val SOLO_MIN_WORK_VERSION_KEY = "solo_min_work_version"

    private const val SOLO_MIN_IDE_VERSION_KEY = "solo_min_ide_version"

    /**
     * Determines if the project files capability is supported for the given CLI
     * type + version combination, reading the latest settings via
     * [SettingsManager.obtain]. Any failure or misconfiguration falls back to
     * default behavior.
     */
    fun isSupported(cliType: CliType, cliId: String?, ideVersion: String?): Boolean {
        if (cliType == CliType.REMOTE) return true
        // A blank cliId rejects LOCAL and IDE before settings are read.
        if (cliId.isNullOrBlank()) return false

        val rawConfig = when (cliType) {
            CliType.LOCAL -> obtainSettingsConfig { it.getCliTaskProjectFilesMinWorkVersion() }
            CliType.IDE -> obtainSettingsConfig { it.getCliTaskProjectFilesMinIdeVersion() }
            // This branch is unreachable and exists only so the when is exhaustive.
            CliType.REMOTE -> return true
        }
        return isSupportedWithConfig(cliType, ideVersion, rawConfig)
    }

    /**
     * Variant of [isSupported] that takes the raw settings string directly
     * (no [SettingsManager] dependency).
     *
     * Rules:
     *   - [CliType.REMOTE]: always supported.
     *   - [CliType.IDE]: `enable_ide_open` must be true;
     *     then the current IDE version must be >= `solo_min_ide_version`.
     *   - [CliType.LOCAL]: current version must be >= `solo_min_work_version`.
     *
     * Empty/invalid thresholds are replaced by `0.0.1` so the gate always exists.
     *
     * @param cliType    current CLI type (decides which config sub-field is read)
     * @param ideVersion version to compare against the threshold
     * @param rawConfig  raw JSON string from settings; null/blank/malformed → defaults
     */
    internal fun isSupportedWithConfig(
        cliType: CliType,
        ideVersion: String?,
        rawConfig: String?,
    ): Boolean {
        if (cliType == CliType.REMOTE) return true

        val jsonObject = parseConfig(rawConfig)
        // A missing, null or non-boolean `enable_ide_open` (such as the string "true") rejects
        // IDE, so an absent or unparsable config never enables it.
        if (cliType == CliType.IDE && boolean(jsonObject, ENABLE_IDE_OPEN_KEY) != true) {
            return false
        }

        val (thresholdKey, defaultThreshold) = when (cliType) {
            CliType.LOCAL -> SOLO_MIN_WORK_VERSION_KEY to DEFAULT_MIN_WORK_VERSION
            CliType.IDE -> SOLO_MIN_IDE_VERSION_KEY to DEFAULT_MIN_IDE_VERSION
            CliType.REMOTE -> return true // unreachable
        }
        // Only a JSON string is read here; a numeric threshold such as 1.2 is ignored and the
        // 0.0.1 default applies.
        val minVersion = string(jsonObject, thresholdKey)
            ?.takeIf { IdeVersionComparator.isValid(it) }
            ?: defaultThreshold

        return IdeVersionComparator.isGreaterOrEqual(ideVersion, minVersion)
    }

    /**
     * Reads a single string field from [SettingsManager] via the injected [getter],
     * logging any failure and returning null instead.
     */
    private fun obtainSettingsConfig(
        getter: (IProjectFilesSettings) -> String?,
    ): String? = try {
        // Failures and a null settings instance both yield null, which parseConfig treats as no
        // config.
        SettingsManager.obtain(IProjectFilesSettings::class.java)?.let(getter)
    } catch (t: Throwable) {
        TraeLogUtil.w(TAG, "obtain project files settings failed", t)
        null
    }

    /**
     * Parses [rawConfig] into a [JsonObject], logging parse failures and
     * returning null instead.
     */
    private fun parseConfig(rawConfig: String?): JsonObject? {
        // A blank string yields null without logging.
        rawConfig?.takeIf { it.isNotBlank() }?.let { config ->
            runCatching {
                // A non-object root, such as an array, makes asJsonObject throw; runCatching turns
                // that into a logged null.
                JsonParser.parseString(config).asJsonObject
            }.onFailure {
                TraeLogUtil.w(TAG, "parse project files settings failed", it)
            }.onSuccess {
                // This returns from parseConfig itself, skipping the trailing null.
                return it
            }
        }
        return null
    }

    private fun boolean(json: JsonObject?, key: String): Boolean? =
        json?.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean

    private fun string(json: JsonObject?, key: String): String? =
        json?.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString?.trim()?.takeIf(String::isNotBlank)
}
