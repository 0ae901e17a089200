/*
 * Tests that a path added to the ticket guard's temporary fallback list counts as listed only
 * while the account settings keep the config_version it was added under. Settings are pushed
 * through accountSettings with ignoreInterval on, so each push takes effect at once. The teardown
 * switches it back off for later tests.
 */
package com.bytedance.trae.account

import com.bytedance.sdk.account.settings.BaseSettings
import com.bytedance.trae.startConsented
import com.ss.android.token.TokenGuardTemporarySettings
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ticket guard's temporary path fallback list, kept per ticket-guard settings version. */
@RunWith(RobolectricTestRunner::class)
class TokenGuardTemporarySettingsTest {
    @After
    fun tearDown() {
        BaseSettings.ignoreInterval = false
    }

    @Test
    fun aSavedPathIsFoundUntilTheSettingsVersionChanges() {
        val app = startConsented()
        // Needed so the second push below is applied right away instead of waiting out the
        // settings interval.
        BaseSettings.ignoreInterval = true
        accountSettings(app, """{"bd_ticket_guard_config": {"enable_temp_fallback_config": true, "config_version": "v1"}}""")
        // The first check stores the settings version the list belongs to.
        assertFalse(TokenGuardTemporarySettings.isPathInTemporarySettings("/passport/user/info/"))

        TokenGuardTemporarySettings.addPath("/passport/user/info/")
        assertTrue(TokenGuardTemporarySettings.isPathInTemporarySettings("/passport/user/info/"))
        assertFalse(TokenGuardTemporarySettings.isPathInTemporarySettings("/passport/other/"))

        // Moving to v2 means the path saved under v1 no longer counts.
        accountSettings(app, """{"bd_ticket_guard_config": {"enable_temp_fallback_config": true, "config_version": "v2"}}""")
        assertFalse(TokenGuardTemporarySettings.isPathInTemporarySettings("/passport/user/info/"))
        // Asked twice, so the list stays empty on a later call as well, not only on the call that
        // first sees the new version.
        assertFalse(TokenGuardTemporarySettings.isPathInTemporarySettings("/passport/user/info/"))
    }
}
