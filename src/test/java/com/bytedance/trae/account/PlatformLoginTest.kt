/*
 * Drives the account SDK's platform adapters against a LocalBackend. The backend's accountSdk
 * hands out platform auth codes, access tokens and carrier tokens, and keeps the resulting
 * accounts keyed as platform:id. Each test feeds an adapter's onSuccess a Bundle of the platform's
 * answer and waits for the passport's reply on the adapter's callback. It then compares the
 * signed-in user with the backend's record. Answers collects login or bind outcomes, signedIn
 * waits and fails on any error, and oneTap does the same for carrier one-tap.
 */
package com.bytedance.trae.account

import android.content.Context
import android.os.Bundle
import com.bytedance.sdk.account.CommonCallBack
import com.bytedance.sdk.account.api.BDAccountDelegate
import com.bytedance.sdk.account.api.call.UserApiResponse
import com.bytedance.sdk.account.mobile.thread.ComplexEnvOneLoginThread
import com.bytedance.sdk.account.information.method.oauth_profile.OauthProfileResponse
import com.bytedance.sdk.account.platform.OneKeyMaskMobileLoginAdapter
import com.bytedance.sdk.account.platform.OnekeyLoginAdapter
import com.bytedance.sdk.account.platform.PlatformBindAdapter
import com.bytedance.sdk.account.platform.PlatformLoginAdapter
import com.bytedance.sdk.account.platform.PlatformProfileAdapter
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse
import com.bytedance.sdk.account.response.OnekeyLoginErrorExtendResponse
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Third-party (Weixin, QQ, Toutiao, Twitter) and carrier one-tap sign-in, bind and profile through the platform delegates;
 * a sign-in again on this device with its device ticket.
 */
@RunWith(RobolectricTestRunner::class)
class PlatformLoginTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    /** What the passport answered a login or bind adapter. */
    private class Answers {
        var success: UserApiResponse? = null
        var error: UserApiResponse? = null
        // Either field being set ends the wait; the other stays null.
        val done get() = success != null || error != null
    }

    /**
     * The app id passed is app- followed by the platform name, for example app-weixin.
     */
    private fun login(context: Context, platform: String, answers: Answers) = object : PlatformLoginAdapter(context, "app-$platform", platform) {
        override fun onLoginSuccess(response: UserApiResponse) { answers.success = response }
        override fun onLoginError(response: UserApiResponse) { answers.error = response }
    }

    /**
     * Each pair becomes a string extra, key first and then value.
     */
    private fun bundle(vararg values: Pair<String, String>) = Bundle().apply { values.forEach { putString(it.first, it.second) } }

    private fun signedIn(answers: Answers): UserApiResponse {
        waitUntil("the passport's answer") { answers.done }
        // Comparing the error message with null first makes a failed sign-in report the passport's
        // message rather than a bare null dereference.
        assertEquals(null, answers.error?.errorMsg)
        return answers.success!!
    }

    @Test
    fun aWeixinAuthCodeSignsInItsAccount() {
        val app = startConsented()
        val answers = Answers()

        login(app, "weixin", answers).onSuccess(bundle("auth_code" to backend.accountSdk.platformAuthCode("weixin", "wx-1")))

        val user = signedIn(answers).userInfo!!
        assertEquals(backend.accountSdk.accounts["weixin:wx-1"]!!.userId, user.userId)
        // This is the first sign-in for wx-1, so the account is created and isNewUser is true.
        assertTrue(user.isNewUser)
        // After the sign-in, the delegate holds a session key.
        assertNotNull(BDAccountDelegate.instance(app).getSessionKey())
    }

    @Test
    fun aUsedAuthCodeIsRefusedAndTheErrorReachesTheAdapter() {
        val app = startConsented()
        val code = backend.accountSdk.platformAuthCode("weixin", "wx-1")
        // The first use of the code succeeds, so only the second use below can be the refused one.
        signedIn(Answers().also { login(app, "weixin", it).onSuccess(bundle("auth_code" to code)) })
        val again = Answers()

        login(app, "weixin", again).onSuccess(bundle("auth_code" to code))

        waitUntil("the passport's answer") { again.done }
        // 1031 is the error the backend returns for the reused code.
        assertEquals(1031, again.error!!.error)
    }

    @Test
    fun aQqAccessTokenSignsInItsAccount() {
        val app = startConsented()
        val answers = Answers()
        val token = backend.accountSdk.platformAccessToken("qzone_sns", "qq-1")

        // qzone_sns signs in with an openid, an access token and an expiry instead of an auth
        // code.
        login(app, "qzone_sns", answers).onSuccess(bundle("openid" to "qq-1", "access_token" to token, "expires_in" to "7200"))

        val user = signedIn(answers).userInfo!!
        assertEquals(backend.accountSdk.accounts["qzone_sns:qq-1"]!!.userId, user.userId)
    }

    @Test
    fun aToutiaoShareLoginSignsInWithTheAuthCode() {
        val app = startConsented()
        val answers = Answers()
        // isShareLogin is set before onSuccess, so the code goes down the share-login path.
        val adapter = login(app, "toutiao", answers).apply { isShareLogin = true }

        adapter.onSuccess(bundle("auth_code" to backend.accountSdk.platformAuthCode("toutiao", "tt-1")))

        val user = signedIn(answers).userInfo!!
        assertEquals(backend.accountSdk.accounts["toutiao:tt-1"]!!.userId, user.userId)
    }

    @Test
    fun aTwitterAccountIsBoundToTheSignedInAccountOnlyOnce() {
        val app = startConsented()
        val signIn = Answers().also { login(app, "weixin", it).onSuccess(bundle("auth_code" to backend.accountSdk.platformAuthCode("weixin", "wx-1"))) }
        signedIn(signIn)
        // Each call builds a new bind adapter and sends it the token for tw-1 at once.
        fun bind(answers: Answers) = object : PlatformBindAdapter(app, "app-twitter", "twitter") {
            override fun onBindSuccess(response: UserApiResponse) { answers.success = response }
            override fun onBindError(response: UserApiResponse) { answers.error = response }
        }.onSuccess(bundle("auth_token" to backend.accountSdk.platformAccessToken("twitter", "tw-1"), "secret" to "s", "id" to "tw-1"))

        val bound = Answers().also { bind(it) }
        signedIn(bound)
        // After the bind, both keys map to the same account object.
        assertSame(backend.accountSdk.accounts["weixin:wx-1"], backend.accountSdk.accounts["twitter:tw-1"])

        // Signing in as another account, qq-2, makes the second bind of tw-1 come from a different
        // user.
        signedIn(Answers().also { login(app, "qzone_sns", it).onSuccess(bundle("access_token" to backend.accountSdk.platformAccessToken("qzone_sns", "qq-2"))) })
        val taken = Answers().also { bind(it) }
        waitUntil("the passport's answer") { taken.done }
        // 1057 refuses the bind because tw-1 is already bound to wx-1's account.
        assertEquals(1057, taken.error!!.error)
    }

    @Test
    fun aProfileIsReadWithTheCodeAndAPlatformErrorIsReportedAsAProfileError() {
        val app = startConsented()
        var profile: OauthProfileResponse? = null
        var failed: OauthProfileResponse? = null
        val adapter = object : PlatformProfileAdapter(app, "app-weixin", "weixin") {
            override fun onProfileSuccess(response: OauthProfileResponse) { profile = response }
            override fun onProfileError(response: OauthProfileResponse) { failed = response }
        }

        // wx-9 has no account, yet the profile read still returns its open_id.
        adapter.onSuccess(bundle("auth_code" to backend.accountSdk.platformAuthCode("weixin", "wx-9")))
        waitUntil("the profile") { profile != null || failed != null }
        assertEquals("wx-9", profile!!.result!!.getJSONObject("data").getString("open_id"))

        // failed is checked with no wait, so onError answers before it returns.
        adapter.onError(AuthorizeErrorResponse("-2", "user cancelled"))
        assertFalse(failed!!.success)
        // The platform's error is reported with api 10025 and the platform's message.
        assertEquals(10025, failed!!.api)
        assertEquals("user cancelled", failed!!.errorMsg)
    }

    /** Signs in with the carrier's one-tap token for [mobile] through [OnekeyLoginAdapter]: the passport's answer. */
    private fun oneTap(context: Context, vararg carrier: Pair<String, String>, mobile: String): UserApiResponse {
        var user: UserApiResponse? = null
        object : OnekeyLoginAdapter(context) {
            override fun onLoginSuccess(response: UserApiResponse) { user = response }
            /**
             * Any one-tap error fails the test at once with the platform's message.
             */
            override fun onLoginError(error: OnekeyLoginErrorResponse) = throw AssertionError(error.platformErrorMsg)
        }.onSuccess(bundle("access_token" to backend.accountSdk.carrierToken(mobile), *carrier))
        waitUntil("the sign-in") { user != null }
        return user!!
    }

    @Test
    fun aCarrierTokenSignsInItsPhonesAccount() {
        val app = startConsented()

        val user = oneTap(app, "carrier_from" to "cmcc", "carrier_app_id" to "cm-app", mobile = "13800001111").userInfo!!

        assertEquals(backend.accountSdk.accounts["mobile:13800001111"]!!.userId, user.userId)
        assertEquals("13800001111", user.mobile)
    }

    @Test
    fun aMaskedLoginOnlyOneTapSignsInOnlyAnExistingAccount() {
        val app = startConsented()
        var user: UserApiResponse? = null
        var failed: OnekeyLoginErrorResponse? = null
        fun tap(mobile: String, loginOnly: Boolean) = object : OneKeyMaskMobileLoginAdapter(app, loginOnly) {
            override fun onLoginSuccess(response: UserApiResponse) { user = response }
            override fun onLoginError(error: OnekeyLoginErrorResponse) { failed = error }
        }.onSuccess(bundle("access_token" to backend.accountSdk.carrierToken(mobile)))

        // A login-only tap for a number with no account is refused with 1011.
        tap("13900002222", loginOnly = true)
        waitUntil("the refusal") { failed != null }
        assertEquals(1011, (failed as OnekeyLoginErrorExtendResponse).apiResponse.error)

        tap("13900002222", loginOnly = false)
        waitUntil("the sign-in") { user != null }
        // The tap that may register answers with the number masked.
        assertEquals("139****2222", user!!.userInfo!!.mobile)
    }

    @Test
    fun aDeviceTicketSignsInItsAccountAgain() {
        val app = startConsented()
        val user = oneTap(app, mobile = "13700003333").userInfo!!
        val secUserId = user.secUserId
        // The backend now takes dt-1 as this user's device ticket.
        backend.accountSdk.deviceTickets[secUserId] = "dt-1"
        val answers = mutableListOf<UserApiResponse>()
        // Both callbacks add the response to answers, so a success and a refusal are collected in
        // the order they arrive.
        fun again(ticket: String) = ComplexEnvOneLoginThread.complexEnvOneLogin(app, secUserId, null, ticket, emptyMap(), object : CommonCallBack<UserApiResponse>() {
            override fun onSuccess(response: UserApiResponse?) { answers += response!! }
            override fun onError(response: UserApiResponse?, error: Int) { answers += response!! }
        }).start()

        again("dt-2")
        waitUntil("the refusal") { answers.size == 1 }
        // A wrong ticket is refused with 1203.
        assertEquals(1203, answers[0].error)

        again("dt-1")
        waitUntil("the sign-in") { answers.size == 2 }
        assertEquals(user.userId, answers[1].userInfo!!.userId)
    }
}
