/*
 * Checks that the share-token matcher and the common config getters follow whatever account
 * settings are stored, including settings changed between two reads.
 */
package com.bytedance.trae.account

import com.bytedance.sdk.account.settings.BaseSettings
import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.bytedance.sdk.account.settings.common.ShareTokenConfigManager
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account settings readers follow the settings the passport handed out. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    @After
    fun tearDown() {
        BaseSettings.ignoreInterval = false
    }

    @Test
    fun theTokenIsSharedWithTheHostsAndPathsTheSettingsAllow() {
        val app = startConsented()
        accountSettings(app, """{"share_token_config": {"enable": true, "host_list": ["example.com"],
            "black_list": [{"host": "api.example.com", "path": {"type": "prefix", "value": "/private/"}}],
            "white_list": [{"domain_suffix": "partner.org", "path": {"type": "exact", "value": "/passport/open/"}}]}}""")

        assertTrue(ShareTokenConfigManager.isShareTokenConfigEnabled())
        val matcher = ShareTokenConfigManager.getMatcher()
        assertTrue(matcher.shouldShareToken("www.Example.com", "/anything"))
        // The black list overrides the host list for its host and path prefix: /private/key is
        // refused, while /public/key on the same host is shared.
        assertFalse(matcher.shouldShareToken("api.example.com", "/private/key"))
        assertTrue(matcher.shouldShareToken("api.example.com", "/public/key"))
        // White-list entries match by domain suffix with an exact path: /passport/open/ passes, a
        // longer path fails, and a host in neither list fails.
        assertTrue(matcher.shouldShareToken("sso.partner.org", "/passport/open/"))
        assertFalse(matcher.shouldShareToken("sso.partner.org", "/passport/open/x"))
        assertFalse(matcher.shouldShareToken("other.net", "/passport/open/"))
    }

    @Test
    fun commonConfigGettersReadTheCommonConfig() {
        val app = startConsented()
        accountSettings(app, """{"common_config": {"enable_identity_token": false}}""")
        // The first read sees false and, after new settings are stored, the getter sees true, so
        // the value is not kept from the first read.
        assertFalse(CommonConfigManager.isEnableIdentityToken())
        accountSettings(app, """{"common_config": {"enable_identity_token": true}}""")

        assertTrue(CommonConfigManager.isEnableIdentityToken())
    }
}
