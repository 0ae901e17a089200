/*
 * Starts TaskActivity repeatedly in one consented app and expects the rating dialog only on the
 * third start, and never again once it has been answered. homeStart builds the home screen and
 * returns the dialog that holds the praise button; clicking that button is expected to log the
 * show event and open the store page for the app's own package.
 */
package com.bytedance.trae.praise

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.bytedance.praisedialoglib.R
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PraiseDialogAtHomeTest {
    private val app = startConsented()

    /** The rating dialog the home screen shows when it starts, if any. */
    private fun homeStart(): Dialog? {
        // Without the reset, a dialog shown at an earlier start would still be found and returned.
        ShadowDialog.reset()
        Robolectric.buildActivity(TaskActivity::class.java).setup()
        return ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<View>(R.id.tv_market_feedback_dialog_praise) != null }
    }

    @Test
    fun ratingIsAskedOnTheThirdHomeStartOnlyOnce() {
        assertNull(homeStart())
        assertNull(homeStart())

        val dialog = homeStart()!!
        assertTrue("the rating events reach the analytics SDK", ShadowLog.getLogsForTag("AppLog").any { "evaluate_pop_show" in it.msg })
        dialog.requireViewById<View>(R.id.tv_market_feedback_dialog_praise).performClick()
        val market = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=${app.packageName}", market.dataString)

        assertNull(homeStart())
    }
}
