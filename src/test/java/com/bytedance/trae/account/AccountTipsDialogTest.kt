/*
 * Checks that the account SDK's tips dialog, requested through AccountExternalDependUtil, shows
 * over the activity in front. It also checks that the dialog's button runs the caller's listener
 * and closes the dialog. A login activity is built first, so a top activity exists for the dialog.
 */
package com.bytedance.trae.account

import android.view.View
import android.widget.TextView
import com.bytedance.sdk.account.R
import com.bytedance.sdk.account.dialog.AccountButtonParams
import com.bytedance.sdk.account.dialog.AccountDialogParams
import com.bytedance.sdk.account.dialog.AccountTipsDialog
import com.bytedance.sdk.account.utils.AccountExternalDependUtil
import com.bytedance.trae.login.AccountLoginActivity
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The account SDK's tips dialog shows over the top activity, and its button runs the caller's action. */
@RunWith(RobolectricTestRunner::class)
class AccountTipsDialogTest {
    @Test
    fun theTipsDialogShowsOnTheTopActivity() {
        startConsented()
        Robolectric.buildActivity(AccountLoginActivity::class.java).setup()
        var confirmed = false
        // Only the second button is set, so the negative item stays hidden and the positive item
        // carries the OK action.
        val params = AccountDialogParams.Builder()
            .setTitle("Verify")
            .setMessage("Confirm it is you")
            .setSecondButton(AccountButtonParams("OK", View.OnClickListener { confirmed = true }))
            .build()

        // showDialog returns true once it has shown the dialog, and ShadowDialog then hands back
        // the latest dialog shown.
        assertTrue(AccountExternalDependUtil.showDialog(params))

        val dialog = ShadowDialog.getLatestDialog() as AccountTipsDialog
        assertTrue(dialog.isShowing)
        assertEquals("Verify", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.item_negative)!!.visibility)
        dialog.findViewById<View>(R.id.item_positive)!!.performClick()
        assertTrue(confirmed)
        // Clicking the button both runs the listener and dismisses the dialog.
        assertFalse(dialog.isShowing)
    }
}
