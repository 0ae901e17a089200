/*
 * Covers two one-click phone sign-ins against the local backend's login routes. oneClick grants
 * phone permissions, gives the shadow TelephonyManager a line number and SIM operator, and opens
 * the login screen. It then waits for the masked number and taps one-click through the terms
 * dialog. Each test seeds backend state first. With one device allowed and an old device on
 * record, the device dialog lists that device and continuing leaves only this device's id. An
 * account pending deletion shows a notice, and cancelling it clears the mark and signs in.
 */
package com.bytedance.trae.login

import android.Manifest
import android.telephony.TelephonyManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.LoginRoutes
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A sign-in that meets the device limit, and one of an account pending deletion. */
@RunWith(RobolectricTestRunner::class)
class DeviceLimitAndDeletionTest {
    private val backend = LocalBackend().start()
    /**
     * The same number is the SIM's line number and the backend user's key, so one-click resolves
     * to the seeded user.
     */
    private val phone = "13900139000"

    @After
    fun tearDown() = backend.shutdown()

    /** Opens the login screen on a device whose SIM has [phone] and taps one-click (agreeing to the terms). */
    private fun oneClick(): AccountLoginActivity {
        val app = startConsented()
        // Granted before the login screen opens, so the line number set below can be read there.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            setLine1Number(phone)
            setSimOperator("46001")
        }
        val login = openLogin()
        val masked = login.loginView.requireViewById<TextView>(R.id.masked_phone)
        waitUntil("the carrier number") { masked.isShown }
        login.loginView.requireViewById<View>(R.id.one_click_primary).performClick()
        shownDialog().findViewById<TextView>(R.id.btn_agree)!!.performClick()
        return login
    }

    /**
     * Each call takes the next started intent off the queue, so polling in a loop checks a new
     * intent each time.
     */
    private fun AccountLoginActivity.wentHome() =
        shadowOf(this).nextStartedActivity?.component?.className == TaskActivity::class.java.name

    @Test
    fun continuingPastTheDeviceLimitSignsOutTheOldestDevice() {
        // An existing user, not a new one, who already has one device on record.
        val user = LoginRoutes.User("u3", phone, "User 9000", isNew = false).apply { devices += "old-device" }
        backend.login.users[phone] = user
        // With one device allowed and one already listed, this sign-in goes over the limit.
        backend.login.maxDevices = 1

        val login = oneClick()
        // The list fills only after the device request returns; shownDialog is read again on every
        // poll.
        waitUntil("the device list") { shownDialog().findViewById<LinearLayout>(R.id.rv_devices)!!.childCount == 1 }
        val dialog = shownDialog()
        assertEquals("old-device", dialog.findViewById<LinearLayout>(R.id.rv_devices)!!.getChildAt(0)
            .requireViewById<TextView>(R.id.tv_device_name).text.toString())
        dialog.findViewById<View>(R.id.btn_continue)!!.performClick()
        waitUntil("home") { login.wentHome() }

        // Continuing removed the old device and recorded this one, so the list holds exactly this
        // device's id.
        assertEquals(listOf(IApplog.getDeviceId()), user.devices)
        assertEquals("u3", ServiceManager.get().getService(ILoginService::class.java)!!.accountInfo.userId)
    }

    @Test
    fun anAccountPendingDeletionIsRestoredAndSignedIn() {
        // Marks the account behind this phone as pending deletion.
        backend.login.pendingDeletion[phone] = "cancel-1"

        val login = oneClick()
        // The notice is recognized by its cancel-deletion button being present.
        waitUntil("the deletion notice") { shownDialog().findViewById<View>(R.id.btn_cancel_deletion) != null }
        shownDialog().findViewById<View>(R.id.btn_cancel_deletion)!!.performClick()
        waitUntil("home") { login.wentHome() }

        // Cancelling removes the mark from the backend.
        assertTrue(backend.login.pendingDeletion.isEmpty())
        assertTrue(ServiceManager.get().getService(ILoginService::class.java)!!.accountInfo.isLogin)
    }
}
