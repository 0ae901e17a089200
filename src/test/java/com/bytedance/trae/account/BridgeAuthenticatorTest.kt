/*
 * Calls two bridge authenticators directly, with a ViewCloseMethod as the method being checked.
 * Each test reads both the returned verdict and what a denial wrote onto the BaseBridgeCall. The
 * web checker judges a call by the host of its page URL against a set of allowed hosts. The Lynx
 * checker hands the call to an ArgusLynxDelegate and turns its ArgusVerifyResult into the verdict,
 * code, message and rewrite fields.
 */
package com.bytedance.trae.account

import com.bytedance.ies.argus.api.ArgusLynxDelegate
import com.bytedance.ies.argus.api.ArgusVerifyResult
import com.bytedance.ies.argus.api.params.JSBCallParams
import com.bytedance.ies.argus.api.params.JSBCallRewritePayload
import com.bytedance.sdk.xbridge.cn.PlatformType
import com.bytedance.sdk.xbridge.cn.auth.ArgusLynxAuthenticator
import com.bytedance.sdk.xbridge.cn.auth.StandardWebAuthenticator
import com.bytedance.sdk.xbridge.cn.auth.WebAuthVerifierWrapper
import com.bytedance.sdk.xbridge.cn.auth.bean.AuthBridgeAccess
import com.bytedance.sdk.xbridge.cn.protocol.entity.BaseBridgeCall
import com.bytedance.trae.anniex.ViewCloseMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bridge checkers allow or deny a page's call of the app's private view.close method. */
@RunWith(RobolectricTestRunner::class)
class BridgeAuthenticatorTest {
    private val viewClose = ViewCloseMethod()

    @Test
    fun aWebPageOffTheTrustedHostsMayNotCallAPrivateMethod() {
        // Only trusted.example is allowed, and the calls below differ in platform and URL host
        // alone.
        val authenticator = StandardWebAuthenticator(WebAuthVerifierWrapper(setOf("trusted.example")))
        val trusted = BaseBridgeCall(PlatformType.WEB, "host", "https://trusted.example/page", Unit)
        val stranger = BaseBridgeCall(PlatformType.WEB, "host", "https://other.example/page", Unit)

        assertTrue(authenticator.doAuth(trusted, viewClose).passed)
        assertFalse(authenticator.doAuth(stranger, viewClose).passed)
        // A denial is also written onto the call itself: code -1 and a message naming the
        // authenticator.
        assertEquals(-1, stranger.code)
        assertTrue(stranger.message.startsWith("not authorized by WebAuthenticator"))
        // The web checker lets a LYNX-platform call through even from an untrusted host, so only
        // web calls are judged against the hosts.
        assertTrue(authenticator.doAuth(BaseBridgeCall(PlatformType.LYNX, "host", "https://other.example", Unit), viewClose).passed)
    }

    @Test
    fun aLynxCallTheDelegateBlocksIsMarkedAndRewritten() {
        // Captures what the authenticator passed to the delegate, so the test can check the method
        // name and access level it took from viewClose.
        var seen: JSBCallParams? = null
        val authenticator = ArgusLynxAuthenticator(ArgusLynxDelegate { params ->
            seen = params
            ArgusVerifyResult(false, reason = "blocked page", rewritePayload = JSBCallRewritePayload("https://auth.example", "fe-1"))
        })
        val call = BaseBridgeCall(PlatformType.LYNX, "host", "lynx://page", Unit)

        val result = authenticator.doAuth(call, viewClose)

        assertFalse(result.passed)
        assertEquals("view.close", seen!!.methodName)
        assertEquals(AuthBridgeAccess.PRIVATE, seen!!.access)
        assertEquals(-1, call.code)
        assertEquals("not authorized by LynxAuthenticator, reason: blocked page", call.message)
        // The rewrite payload's URL and id come back on the result as authUrl and authFeId.
        assertEquals("https://auth.example", result.authUrl)
        assertEquals("fe-1", result.authFeId)
        assertFalse(result.needReport)
    }
}
