/*
 * Covers phone and SMS code sign-in against a LocalBackend. The first test walks the form's rules
 * in order. A malformed number keeps the button off and issues no code. A wrong code shows an
 * error and stores no token. The issued code signs in, opens home, finishes the login screen and
 * is used up on the backend. The second test holds the backend's sms_login answer on a latch until
 * the user has gone back from the code screen. It then checks that the late failure still shows
 * the default text on the old code view. askForCode brings each test up to the code screen.
 */
package com.bytedance.trae.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PhoneCodeLoginTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun phoneAndSmsCodeAfterTheAgreementSignInAndOpenHome() {
        startConsented()
        val login = openLogin()
        val phone = login.loginView.requireViewById<EditText>(R.id.phone_input)
        val primary = login.loginView.requireViewById<android.view.View>(R.id.phone_primary)

        // This number has ten digits, one short of the eleven in the numbers that sign in.
        phone.setText("1380013800")
        // The condition holds at once, so this only idles the main looper one time, letting the
        // text change reach the button.
        waitUntil("the form to settle") { true }
        assertFalse("a malformed number cannot ask for a code", primary.isEnabled)
        // The click is made anyway, and the empty issuedCodes shows that no code was requested.
        primary.performClick()
        assertTrue(backend.login.issuedCodes.isEmpty())

        askForCode(login, "13800138000")
        val issued = backend.login.issuedCodes.getValue("13800138000")

        val code = login.shownFragment!!.requireView().requireViewById<EditText>(R.id.verify_code_input)
        // This picks a six-digit code that always differs from the issued one: 111111 if the
        // backend issued 000000, otherwise 000000.
        code.setText(if (issued == "000000") "111111" else "000000")
        val error = login.shownFragment!!.requireView().requireViewById<TextView>(R.id.tv_error)
        waitUntil("the wrong code to be refused") { error.isShown }
        assertEquals("", TraeAuthStorage.getJwtToken())

        // No button is clicked after the right code is typed. Entering the code alone is enough
        // for the screen to submit it.
        code.setText(issued)
        waitUntil("home") { shadowOf(login).nextStartedActivity?.component?.className == TaskActivity::class.java.name }
        val account = ServiceManager.get().getService(ILoginService::class.java)!!
        assertTrue(account.accountInfo.isLogin)
        assertEquals(backend.login.users.getValue("13800138000").userId, account.accountInfo.userId)
        assertTrue(account.getXTToken() in backend.validTokens)
        assertTrue(login.isFinishing)
        // The backend removes a code once it has been used.
        assertNull(backend.login.issuedCodes["13800138000"])
    }

    @Test
    fun aFailureWithoutAMessageAfterTheUserLeftTheCodeScreenShowsTheDefaultText() {
        startConsented()
        val login = openLogin()
        askForCode(login, "13800138001")
        val answer = CountDownLatch(1)
        // The route is registered after askForCode, so only the sign-in answer is replaced. The
        // handler blocks on the latch for up to 30 s, which keeps the request in flight while the
        // user leaves. The reply carries an error code but no user-facing description.
        backend.route("POST", "/passport/mobile/sms_login/") { _, _ ->
            answer.await(30, TimeUnit.SECONDS)
            MockResponse().setBody("""{"message":"error","data":{"error_code":1202}}""")
        }

        // The view is captured now because shownFragment points at the login form after going
        // back, and the error must be read from this old view.
        val screen = login.shownFragment!!.requireView()
        screen.requireViewById<EditText>(R.id.verify_code_input).setText("000000")
        screen.requireViewById<View>(R.id.btn_back).performClick()
        waitUntil("the login screen") { login.shownFragment !is VerifyCodeFragment }
        // The latch is released only once the login form is back, so the failure arrives after the
        // code screen is gone.
        answer.countDown()
        val error = screen.requireViewById<TextView>(R.id.tv_error)
        waitUntil("the failure") { error.visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.trae_phone_verify_fail), error.text.toString())
    }

    /** Types [number], asks for its code and agrees to the terms, up to the code screen. */
    private fun askForCode(login: AccountLoginActivity, number: String) {
        login.loginView.requireViewById<EditText>(R.id.phone_input).setText(number)
        val primary = login.loginView.requireViewById<View>(R.id.phone_primary)
        waitUntil("the button to enable") { primary.isEnabled }
        primary.performClick()
        shownDialog().findViewById<TextView>(R.id.btn_agree)!!.performClick()
        // The same steps as the start of signInByPhone, stopping at the code screen so each test
        // can handle the code itself.
        waitUntil("the code screen") { login.shownFragment is VerifyCodeFragment }
    }
}
