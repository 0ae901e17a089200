/*
 * Checks that remote settings read by shared code come from the settings manager with the
 * immutable overlay merged in. The manager is initialized and loaded first, then the overlay is
 * installed, and only then is the Android provider configured and read through KmpRemoteSettings.
 * An object is read by key, and its nested fields are read as JSON primitives.
 */
package com.bytedance.trae.kmp

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.trae.kmp.settings.KmpRemoteSettings
import com.bytedance.trae.settings.api.EffectiveSettings
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidKmpRemoteSettingsProviderTest {
    @Test
    fun remoteSettingsReachSharedCodeWithTheOverlayMergedIn() {
        val context = RuntimeEnvironment.getApplication()
        SettingsManager.init(context)
        // The served settings carry share_html false and a limit of 3; the "t" argument is passed
        // as it stands.
        SettingsManager.updateSettings(
            SettingsData(JSONObject("""{"feature_capability_config":{"toc":{"share_html":false},"limit":3}}"""), "t"),
        )
        // Only share_html appears in the overlay. The assertion below expects true even though the
        // served value is false, so the value read must come from this overlay.
        EffectiveSettings.installImmutableOverlay(
            mapOf("feature_capability_config" to mapOf("toc" to mapOf("share_html" to false))),
            mapOf("feature_capability_config" to mapOf("toc" to mapOf("share_html" to true))),
        )
        KmpRemoteSettings.configure(AndroidKmpRemoteSettingsProvider(context))

        val config = KmpRemoteSettings.jsonObject("feature_capability_config")!!
        // The nested path is followed key by key, and any missing level fails with the !!
        // operator.
        assertTrue(config["toc"]!!.jsonObject["share_html"]!!.jsonPrimitive.boolean)
        // limit is not in the overlay, yet it must still come through from the served settings;
        // the JSON number 3 is read as 3.0, with no tolerance allowed.
        assertEquals(3.0, config["limit"]!!.jsonPrimitive.double, 0.0)
    }
}
