/*
 * Drives the carrier one-click sign-in. It grants the phone-state permissions and gives the shadow
 * TelephonyManager a SIM number and operator. It waits for the login form to show that number
 * masked, then taps one-click and agrees. It checks that the tokens and user stored in
 * TraeAuthStorage are the ones the LocalBackend issued for that number, with region CN and
 * platform one_tap recorded, and that the funnel and success events were logged under the AppLog
 * tag.
 */
package com.bytedance.trae.login

import android.Manifest
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OneClickSessionTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    /** A carrier one-click login: the passport login becomes the app session. */
    @Test
    fun oneClickWithTheSimNumberBecomesTheAppSession() {
        val app = startConsented()
        // The permissions and SIM line are set before openLogin, so they are in place when the
        // login screen starts up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setLine1Number("+8613900139000")
        telephony.setSimOperator("46000")

        val login = openLogin()
        val masked = login.loginView.requireViewById<TextView>(R.id.masked_phone)
        // The masked form keeps the first three and last four digits of the local number:
        // +8613900139000 becomes 13900139000 and shows as 139****9000.
        waitUntil("the carrier number") { masked.isShown && masked.text.toString() == "139****9000" }
        login.loginView.requireViewById<View>(R.id.one_click_primary).performClick()
        shownDialog().findViewById<TextView>(R.id.btn_agree)!!.performClick()
        waitUntil("home") { shadowOf(login).nextStartedActivity?.component?.className == TaskActivity::class.java.name }

        // The backend keys its users by the number without the +86 prefix. getValue fails the test
        // if one-click created no user for it.
        val user = backend.login.users.getValue("13900139000")
        // The stored refresh token and JWT must both be among the tokens the backend handed out.
        assertTrue(TraeAuthStorage.getRefreshToken() in backend.refreshTokens)
        assertTrue(TraeAuthStorage.getJwtToken() in backend.validTokens)
        assertEquals(user.userId, TraeAuthStorage.getUserInfo()!!.userId)
        assertEquals("User 9000", TraeAuthStorage.getUserInfo()!!.screenName)
        assertEquals("CN", TraeAuthStorage.getRegion())
        assertEquals("one_tap", TraeAuthStorage.lastLoginPlatform)
        val events = ShadowLog.getLogsForTag("AppLog").map { it.msg }
        // The success funnel event and the success event are each looked for in the messages
        // logged under the AppLog tag.
        assertTrue(events.any { "trae_login_funnel" in it && "trae_auth_success" in it })
        assertTrue(events.any { "icube_login_success" in it })
    }
}
