/*
 * Decides whether a KMP feature is on for the current user. It checks the current platform's
 * remote feature config first and then the other platform's. Within each config it tries the
 * account scope's keys and, under those, the feature's keys in platform order, and the first
 * boolean found wins. When no config holds a boolean, the scope's built-in default is used.
 */
package com.bytedance.trae.kmp.settings

import com.bytedance.trae.kmp.host.KmpHostEnvironment
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

object KmpFeatureCapabilities {
    private const val ANDROID_FEATURE_CONFIG_KEY = "feature_capability_config"
    private const val IOS_FEATURE_CONFIG_KEY = "feature_config_ios"

    fun isEnabled(feature: KmpFeatureCapability): Boolean {
        val accountScope = currentAccountScope()
        for (featureConfigKey in featureConfigKeys()) {
            // A config that yields null is skipped, so the other platform's config is still tried.
            val config = KmpRemoteSettings.jsonObject(featureConfigKey) ?: continue
            val remoteValue = featureValue(
                config = config,
                accountScopeKeys = accountScope.remoteKeys(),
                featureKeys = feature.remoteKeys(),
            )
            if (remoteValue != null) {
                return remoteValue
            }
        }
        return accountScope.defaultValue(feature)
    }

    // The current platform's config key is tried first.
    private fun featureConfigKeys(): List<String> {
        return if (KmpHostEnvironment.isIOS) {
            listOf(IOS_FEATURE_CONFIG_KEY, ANDROID_FEATURE_CONFIG_KEY)
        } else {
            listOf(ANDROID_FEATURE_CONFIG_KEY, IOS_FEATURE_CONFIG_KEY)
        }
    }

    /**
     * Logged-out users count as public cloud. Enterprise is checked before ByteCloud, so an
     * account flagged as both is treated as enterprise, and one flagged as neither is public
     * cloud.
     */
    private fun currentAccountScope(): AccountScope =
        when {
            !KmpHostEnvironment.isLoggedIn -> AccountScope.PublicCloud
            KmpHostEnvironment.isEnterprise -> AccountScope.Enterprise
            KmpHostEnvironment.isByteCloud -> AccountScope.ByteCloud
            else -> AccountScope.PublicCloud
        }

    private fun featureValue(
        config: JsonObject,
        accountScopeKeys: List<String>,
        featureKeys: List<String>,
    ): Boolean? {
        // Example for a ByteCloud user on Android: config["sso"] is tried before
        // config["bytecloud"], and inside each the Android key is tried before the iOS key. A
        // scope entry that is not an object, or that has no boolean under either feature key,
        // falls through to the next scope key.
        return accountScopeKeys.firstNotNullOfOrNull { key ->
            val accountConfig = config[key] as? JsonObject ?: return@firstNotNullOfOrNull null
            featureKeys.firstNotNullOfOrNull { featureKey ->
                (accountConfig[featureKey] as? JsonPrimitive)?.booleanOrNull
            }
        }
    }

    private fun KmpFeatureCapability.remoteKeys(): List<String> {
        return if (KmpHostEnvironment.isIOS) {
            listOf(iosRemoteKey, androidRemoteKey)
        } else {
            listOf(androidRemoteKey, iosRemoteKey)
        }
    }

    private enum class AccountScope {
        PublicCloud,
        ByteCloud,
        Enterprise;

        fun remoteKeys(): List<String> {
            return when (this) {
                PublicCloud -> listOf("toc")
                ByteCloud -> if (KmpHostEnvironment.isIOS) {
                    listOf("bytecloud", "sso")
                } else {
                    listOf("sso", "bytecloud")
                }
                Enterprise -> listOf("tob")
            }
        }

        fun defaultValue(feature: KmpFeatureCapability): Boolean {
            return when (this) {
                PublicCloud -> feature.publicCloudDefault
                ByteCloud -> feature.byteCloudDefault
                Enterprise -> feature.enterpriseDefault
            }
        }
    }
}
