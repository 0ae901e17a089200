package com.bytedance.trae.account

import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.CommonRequestResponse
import com.bytedance.sdk.account.identitytoken.GetIdentityTokenResult
import com.bytedance.sdk.account.identitytoken.GetIdentityTokenScene
import com.bytedance.sdk.account.identitytoken.IdentityTokenManager
import com.bytedance.sdk.account.impl.CommonRequestImpl
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 17: the identity token is fetched for the signed-in passport session, kept, and cleared with it. */
@RunWith(RobolectricTestRunner::class)
class IdentityTokenTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aCacheMissPreloadsTheTokenThatTheNextCallGets() {
        val app = startConsented()
        accountSettings(app, """{"common_config": {"enable_identity_token": true}}""")
        IdentityTokenManager.clearCache("test")
        val preload = { IdentityTokenManager.getIdentityTokenFromCache(GetIdentityTokenScene.PRELOAD, "test") }
        assertEquals(GetIdentityTokenResult.Fail(-5), preload())
        passportSignIn("13700137000")

        assertEquals(GetIdentityTokenResult.Fail(-10), preload())
        waitUntil("the preloaded token") { preload() is GetIdentityTokenResult.Success }

        val issued = backend.identity.identityTokens.keys.single()
        assertEquals(GetIdentityTokenResult.Success("""{"token":"$issued"}""", isUsedOldToken = true), preload())
        assertEquals(mapOf("identity_token_force_get_tag" to "0", "enter_from" to "test", "scene" to "preload", "id_token_abtest_group" to ""),
            backend.identity.identityRequests.single())
        IdentityTokenManager.clearCache("logout")
        assertEquals(GetIdentityTokenResult.Fail(-10), preload())
    }

    /** The passport signs in the number through the SDK's common request (its session cookie is kept). */
    private fun passportSignIn(mobile: String) {
        var answer: CommonRequestResponse? = null
        CommonRequestImpl.instance().doCommonPostRequestPath("/passport/mobile/one_login/", mapOf("mobile" to mobile),
            object : AbsApiCall<CommonRequestResponse>() {
                override fun onResponse(response: CommonRequestResponse) { answer = response }
            })
        waitUntil("the passport session") { answer != null }
        assertTrue(answer!!.success)
    }
}
