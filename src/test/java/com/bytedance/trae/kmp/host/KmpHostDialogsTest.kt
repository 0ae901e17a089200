/*
 * Checks that a confirm dialog requested through KmpHostDialogs is shown by the Android handler on
 * the activity its provider returns. It also checks that pressing the positive button fires the
 * confirm callback before the dismiss callback. The button is found by its text, and the main
 * looper is drained before the order of events is asserted.
 */
package com.bytedance.trae.kmp.host

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class KmpHostDialogsTest {
    @Test
    fun confirmDialogRunsOnTheResumedActivityAndReportsConfirmThenDismiss() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // configure installs the handler on the process-wide KmpHostDialogs object, so it has to
        // run before showConfirmDialog.
        KmpHostDialogs.configure(AndroidKmpHostDialogHandler(activityProvider = { activity }))
        val events = mutableListOf<String>()

        KmpHostDialogs.showConfirmDialog(
            "Delete task?", "It cannot be restored.", "Cancel", "Delete", true,
            { events += "confirm" }, { events += "dismiss" },
        )

        val dialog = ShadowDialog.getLatestDialog()
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches by substring and ignores case, so the "Delete task?" title
        // also matches; filterIsInstance<Button> keeps only the button, and single() fails if
        // there are two.
        dialog.window!!.decorView.findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_TEXT)
        found.filterIsInstance<Button>().single().performClick()
        // The dismiss listener is delivered through a queued message, so without this idle the
        // list would hold only "confirm".
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("confirm", "dismiss"), events)
    }
}
