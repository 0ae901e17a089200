/*
 * Signs in through Douyin against a local backend. signInWithDouyin marks the Douyin app as
 * installed, taps Douyin through the terms dialog and catches the authorization intent. It then
 * builds the reply the open SDK's entry activity receives: an auth code from the backend plus the
 * callback extras copied from the request. The SDK entry forwards the reply to the app's
 * DouyinEntryActivity, which finishes the sign-in asynchronously. The tests cover a plain sign-in,
 * an account that must first bind a phone with an SMS code, and a sign-in with the token guard's
 * attest sign enabled.
 */
package com.bytedance.trae.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bytedance.android.sdk.bdticketguard.HostAndroidKeyStore
import com.bytedance.android.sdk.bdticketguard.ticketGuardAsNewProcess
import com.bytedance.sdk.account.platform.douyin.BaseDouyinEntryActivity
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.impl.openapp.startapp.DouYinSDKEntryActivity
import com.bytedance.trae.account.accountSettings
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.startConsented
import com.ss.android.token.TTTokenManager
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign in with Douyin, binding a phone when the passport asks for one. */
@RunWith(RobolectricTestRunner::class)
class DouyinLoginTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() {
        backend.shutdown()
        // ticketGuardAsNewProcess runs after every test, and also at the start of the guard test.
        ticketGuardAsNewProcess()
    }

    @Test
    fun douyinsAuthorizationSignsIn() {
        val login = signInWithDouyin("dy-42")
        // nextStartedActivity takes an intent off the queue on each poll, so the loop ends on the
        // first one for TaskActivity.
        waitUntil("home") { shadowOf(login).nextStartedActivity?.component?.className == TaskActivity::class.java.name }

        // The backend keys Douyin users by "douyin:" followed by the open id.
        assertEquals(backend.login.users.getValue("douyin:dy-42").userId,
            ServiceManager.get().getService(ILoginService::class.java)!!.accountInfo.userId)
        assertEquals("douyin", TraeAuthStorage.lastLoginPlatform)
    }

    @Test
    fun aDouyinAccountWithoutPhoneBindsOneByItsCodeAndSignsIn() {
        // Listing the open id here makes the backend ask that account to bind a phone before it
        // can sign in.
        backend.login.douyinNeedsPhone += "dy-7"
        val login = signInWithDouyin("dy-7")
        var opened: Intent? = null
        // The first started intent is kept in opened, because each poll takes one off the queue.
        waitUntil("the bind-phone screen") { (opened ?: shadowOf(login).nextStartedActivity.also { opened = it }) != null }
        assertEquals(DouyinBindPhoneActivity::class.java.name, opened!!.component!!.className)
        // Building the activity from the caught intent stands in for the system launching it.
        val bind = Robolectric.buildActivity(DouyinBindPhoneActivity::class.java, opened).setup().get()

        bind.requireViewById<EditText>(R.id.et_phone).setText("13900139000")
        bind.requireViewById<View>(R.id.btn_send_code).performClick()
        // Sending the code swaps the container's fragment for the code screen, which is what this
        // wait detects.
        waitUntil("the code screen") { bind.supportFragmentManager.findFragmentById(R.id.fragment_container) is DouyinBindVerifyCodeFragment }
        // The backend records each code it issued per phone, so the test can enter the right one
        // later.
        val issued = backend.login.issuedCodes.getValue("13900139000")
        val code = bind.requireViewById<EditText>(R.id.verify_code_input)
        // Always enters a code other than the one issued: "111111" when the issued code is
        // "000000", and "000000" otherwise. Setting the text alone submits it, and the error shows
        // while the screen stays open.
        code.setText(if (issued == "000000") "111111" else "000000")
        waitUntil("the wrong code to be refused") { bind.requireViewById<TextView>(R.id.tv_error).isShown }
        assertFalse(bind.isFinishing)

        // The right code binds the phone, and the screen finishes with RESULT_OK.
        code.setText(issued)
        waitUntil("the bind screen to close") { bind.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        // The result is passed to the login screen by hand, which then must go home.
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, null)
        assertEquals(TaskActivity::class.java.name, shadowOf(login).nextStartedActivity?.component?.className)
        val account = backend.login.users.getValue("douyin:dy-7")
        assertEquals("13900139000", account.phone)
        assertEquals(account.userId, ServiceManager.get().getService(ILoginService::class.java)!!.accountInfo.userId)
    }

    @Test
    fun aFirstSignInWithTheTokenGuardOnGetsItsAttestSign() {
        ticketGuardAsNewProcess()
        HostAndroidKeyStore.install()
        // The config turns on both the token guard and its attest sign for this sign-in.
        accountSettings(RuntimeEnvironment.getApplication(), """{"bd_ticket_guard_config": {"enable_token_guard": true, "enable_attest_sign": true}}""")
        val login = signInWithDouyin("dy-9")
        waitUntil("home") { shadowOf(login).nextStartedActivity?.component?.className == TaskActivity::class.java.name }

        // The sign-in attests the key; the compensation then fetches the new session's attest sign, on the attestation's
        // finish or, where that came before the login event, on the login.
        waitUntil("the attest sign") { TTTokenManager.getTokenObject()!!.attestTsSign in backend.ticketGuard.attestSigns }
        // all() is also true when no compensation was recorded; the wait above already shows that
        // a sign was fetched.
        assertTrue(backend.ticketGuard.compensateScenes.all { it in setOf("attest_finish", "login") })
    }

    /** Taps Douyin on the login screen and answers Douyin's authorization for the Douyin account [openId]. */
    private fun signInWithDouyin(openId: String): AccountLoginActivity {
        val app = startConsented()
        // The Douyin app is installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = BaseDouyinEntryActivity.DOUYIN_PACKAGE })
        val login = openLogin()
        login.loginView.requireViewById<View>(R.id.douyin_login).performClick()
        shownDialog().findViewById<View>(R.id.btn_agree)!!.performClick()
        var asked: Intent? = null
        // The first started intent is kept in asked, because each poll takes one off the queue.
        waitUntil("Douyin's authorization") { (asked ?: shadowOf(login).nextStartedActivity.also { asked = it }) != null }
        assertEquals(BaseDouyinEntryActivity.DOUYIN_PACKAGE, asked!!.component!!.packageName)

        // Douyin answers the open SDK's entry with a code for the signed-in Douyin account; the SDK hands it to the app's entry.
        val reply = Bundle().apply {
            putInt(BaseResp.KEY_TYPE, 2)
            // The code is issued by the backend for this open id, so redeeming it signs in that
            // Douyin account.
            putString("_bytedance_params_authcode", backend.login.douyinAuthCode(openId))
            // The callback extras are copied from the outgoing request so the reply carries them
            // back unchanged.
            putBundle(BaseResp.KEY_CALLBACK_EXTRAS, asked!!.getBundleExtra(BaseResp.KEY_CALLBACK_EXTRAS))
        }
        // create() alone is enough: the SDK entry starts the app's entry during creation, as the
        // next lines check.
        val sdkEntry = Robolectric.buildActivity(DouYinSDKEntryActivity::class.java, Intent().putExtras(reply)).create().get()
        val answer = shadowOf(sdkEntry).nextStartedActivity
        assertEquals(DouyinEntryActivity::class.java.name, answer.component!!.className)
        // A full setup lets the app's entry run; it redeems the code asynchronously, so callers
        // wait for home or the bind screen.
        Robolectric.buildActivity(DouyinEntryActivity::class.java, answer).setup()
        return login
    }
}
