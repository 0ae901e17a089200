/*
 * Covers the login form's use of accounts saved earlier through the account SDK's SaveService.
 * signedInBefore saves a mobile SMS login record for a phone and user id, dated the given number
 * of minutes back. The first test shows the trusted-device card for a user the backend knows and
 * signs in with one tap. The second opens the recent-number popup on the phone field, deletes one
 * row from storage and picks the other into the field. The popup and its window are reached
 * through private fields by reflection.
 */
package com.bytedance.trae.login

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.ListPopupWindow
import android.widget.TextView
import com.bytedance.sdk.account.save.SaveService
import com.bytedance.sdk.account.save.callback.QueryListCallback
import com.bytedance.sdk.account.save.entity.LoginInfo
import com.bytedance.sdk.account.save.entity.LoginType
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.LoginRoutes
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Re-login with the account this device last signed in with, and the recent numbers. */
@RunWith(RobolectricTestRunner::class)
class RecentAccountTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    private fun signedInBefore(phone: String, userId: String, minutesAgo: Long) {
        SaveService.saveLoginInfo(
            LoginInfo(userId, "sec-$userId", LoginType.MOBILE_SMS, phone, System.currentTimeMillis() - minutesAgo * 60_000),
        )
    }

    @Test
    fun theTrustedDeviceSignsInAgainWithItsRecentAccount() {
        startConsented()
        // The user is added to the backend so the saved record's id u9 resolves to a display name
        // and can sign in.
        backend.login.users["13700137000"] = LoginRoutes.User("u9", "13700137000", "User 7000", isNew = false)
        signedInBefore("13700137000", "u9", minutesAgo = 5)
        // This is preset to "phone" and checked again after the sign-in, which must leave it
        // unchanged.
        TraeAuthStorage.lastLoginPlatform = "phone"

        val login = openLogin()
        val name = login.loginView.requireViewById<TextView>(R.id.trusted_device_name)
        // The card shows the backend's name for the saved user, so the wait is for that name
        // rather than the number.
        waitUntil("the recent account") { name.isShown && name.text.toString() == "User 7000" }
        // The tap accepts the terms shown under the account.
        login.loginView.requireViewById<View>(R.id.trusted_device_primary).performClick()
        waitUntil("home") { shadowOf(login).nextStartedActivity?.component?.className == TaskActivity::class.java.name }

        assertEquals("u9", ServiceManager.get().getService(ILoginService::class.java)!!.accountInfo.userId)
        assertEquals("phone", TraeAuthStorage.lastLoginPlatform)
    }

    @Test
    fun aRecentNumberIsPickedIntoTheFieldAndAnotherDeleted() {
        startConsented()
        signedInBefore("13800138000", "u1", minutesAgo = 10)
        signedInBefore("13900139000", "u2", minutesAgo = 1)

        val login = openLogin()
        val phone = login.loginView.requireViewById<EditText>(R.id.phone_input)
        waitUntil("the form") { phone.isShown }
        // The field gets both focus and a click, as it would from a user's tap.
        phone.requestFocus()
        phone.performClick()
        val fragment = login.shownFragment!!
        // The field is read again on every call because it stays null until the tap has created
        // the popup.
        val popup = { ReflectionHelpers.getField<Any?>(fragment, "recentPhoneHistoryPopup") }
        waitUntil("the recent numbers") { popup()?.let { ReflectionHelpers.getField<ListPopupWindow>(it, "popupWindow").isShowing } == true }
        val list = ReflectionHelpers.getField<ListPopupWindow>(popup(), "popupWindow").listView!!
        fun row(i: Int) = list.adapter.getView(i, null, list)
        // Row 0 holds the number saved one minute ago, shown masked, so the rows are ordered
        // newest first.
        assertEquals("139****9000", row(0).requireViewById<TextView>(R.id.recent_phone_number).text.toString())

        // This deletes the older number, the one saved ten minutes back.
        row(1).requireViewById<View>(R.id.recent_phone_delete).performClick()
        var left = emptyList<String?>()
        waitUntil("the number to be deleted") {
            // queryAll answers through a callback. left is read again on every poll, and the wait
            // ends once only the newer number remains in storage. An error empties left, so the
            // wait continues.
            SaveService.queryAll(object : QueryListCallback {
                override fun onSuccess(loginInfos: List<LoginInfo>) { left = loginInfos.map { it.info } }
                override fun onError(code: Int, msg: String?) { left = emptyList() }
            })
            left == listOf("13900139000")
        }
        // The adapter changes separately from storage, so its row count is awaited as well.
        waitUntil("the list to follow") { list.adapter.count == 1 }
        row(0).performClick()
        // Clicking the remaining row fills the field with the full, unmasked number.
        waitUntil("the picked number") { phone.text.toString() == "13900139000" }
    }
}
