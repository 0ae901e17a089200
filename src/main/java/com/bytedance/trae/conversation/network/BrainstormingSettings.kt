package com.bytedance.trae.conversation.network

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.utils.logger.TraeLogUtil
import com.google.gson.JsonParser

/**
 * Shared brainstorming settings helpers.
 */
object BrainstormingSettings {

    private const val TAG = "BrainstormingSettings"

    /**
     * Check if [ideVersion] falls below the configured V2 minimum IDE version.
     * Uses [IdeVersionGate] for the comparison.
     */
    fun isBelowConfiguredV2MinIdeVersion(ideVersion: String?): Boolean {
        // A null minimum is passed on when the settings are absent, disabled or incomplete.
        return IdeVersionGate.shouldBlockByMinimum(
            ideVersion = ideVersion,
            minSupportedIdeVersion = v2MinSupportedIdeVersion()
        )
    }

    /**
     * Read the minimum supported IDE version for V2 brainstorming from remote settings.
     *
     * `IBrainstormingSettings.cliBrainstormingV2MinIdeVersion` holds a JSON config:
     * - `enable` must be true, otherwise `null` is returned
     * - `i18n_solo_min_version` / `cn_solo_min_version` holds the minimum IDE version
     *   for oversea / domestic builds
     */
    private fun v2MinSupportedIdeVersion(): String? {
        // Any failure while obtaining settings is logged and treated as no configured minimum.
        val rawConfig = try {
            SettingsManager.obtain(IBrainstormingSettings::class.java)?.cliBrainstormingV2MinIdeVersion
        } catch (e: Throwable) {
            TraeLogUtil.w(TAG, "obtain brainstorming v2 settings failed", e)
            null
        }

        if (rawConfig.isNullOrBlank()) {
            TraeLogUtil.w(TAG, "v2MinSupportedIdeVersion: settings config is null")
            return null
        }

        // Malformed JSON or a non-object root both yield null instead of throwing.
        val json = try {
            JsonParser.parseString(rawConfig).asJsonObject
        } catch (e: Throwable) {
            TraeLogUtil.w(TAG, "v2MinSupportedIdeVersion: parse settings config failed, rawConfig=$rawConfig", e)
            null
        } ?: return null

        // A missing or non-primitive "enable" counts as disabled.
        val enable = json.get("enable")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        if (!enable) {
            TraeLogUtil.w(TAG, "v2MinSupportedIdeVersion: disabled by settings, rawConfig=$rawConfig")
            return null
        }

        // The build region picks the key: i18n when oversea, cn otherwise.
        val version = json.get(
            if (AppHost.isOversea()) "i18n_solo_min_version" else "cn_solo_min_version"
        )?.takeIf { it.isJsonPrimitive }?.asString
        // An empty or non-string version is treated the same as a missing one.
        if (version.isNullOrBlank()) {
            TraeLogUtil.w(
                TAG,
                "v2MinSupportedIdeVersion: version missing, isOversea=${AppHost.isOversea()}, rawConfig=$rawConfig"
            )
            return null
        }

        return version
    }
}
