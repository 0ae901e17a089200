/*
 * Checks how KmpFeatureCapabilities decides HtmlShare from remote settings and from the host
 * account. The settings hook returns JSON built by EffectiveSettings from the production config
 * merged with an overlay. With that config, the non-enterprise account gets false, matching the
 * toc entry, and the enterprise account gets true, matching the overlay's tob entry. With no
 * config at all, a per-account default applies: false for a logged-in non-enterprise host and true
 * for a logged-out one.
 */
package com.bytedance.trae.kmp.settings

import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.host.KmpHostInfo
import com.bytedance.trae.settings.api.EffectiveSettings
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class KmpFeatureCapabilitiesTest {
    /**
     * Only isLoggedIn and isEnterprise vary between cases; every other property is fixed.
     */
    private class Host(override val isLoggedIn: Boolean, override val isEnterprise: Boolean) : KmpHostInfo {
        override val isIOS = false
        override val isAndroid = true
        override val isDebug = false
        override val isOversea = false
        override val isMainland = true
        override val isByteCloud = false
        override val enterpriseProductType = 0
        override val languageCode = "en"
        override val storeCountryCode = "CN"
        override val aiRegion = "CN"
        override val deviceId = "device"
        override val appVersionName = "1.0"
        override val appVersionCode = 1L
        override val channel = "local"
        override val packageType = "apk"
        override val osName = "android"
        override val osVersion = "15"
        override val deviceModel = "model"
        override val deviceManufacturer = "maker"
    }

    @Test
    fun htmlShareFollowsRemoteSettingsWithTheOverlayAndFallsBackPerAccount() {
        val production = mapOf<String, Any?>(
            "feature_capability_config" to mapOf("toc" to mapOf("share_html" to false)),
        )
        // The overlay adds a tob section beside production's toc section under the same key, and
        // EffectiveSettings.value returns the merged map for that key with production[key] as the
        // base.
        EffectiveSettings.installImmutableOverlay(
            production,
            mapOf("feature_capability_config" to mapOf("tob" to mapOf("share_html" to true))),
        )
        // The hook answers a JSON string or null; Gson serializes the merged map, and a key with
        // no map gives null.
        KmpRemoteSettings.configure { key ->
            val merged = EffectiveSettings.value(key, production[key]) as? Map<*, *>
            merged?.let { com.google.gson.Gson().toJson(it) }
        }

        KmpHostEnvironment.configure(Host(isLoggedIn = true, isEnterprise = false))
        assertFalse(KmpFeatureCapabilities.isEnabled(KmpFeatureCapability.HtmlShare))
        KmpHostEnvironment.configure(Host(isLoggedIn = true, isEnterprise = true))
        assertTrue(KmpFeatureCapabilities.isEnabled(KmpFeatureCapability.HtmlShare))

        // No config at all: the per-account defaults apply.
        KmpRemoteSettings.configure { null }
        assertFalse(KmpFeatureCapabilities.isEnabled(KmpFeatureCapability.HtmlShare))
        KmpHostEnvironment.configure(Host(isLoggedIn = false, isEnterprise = false))
        // With the same non-enterprise account, logging out turns the default from false to true.
        assertTrue(KmpFeatureCapabilities.isEnabled(KmpFeatureCapability.HtmlShare))
    }
}
