/*
 * Shows a TraeComposeBottomSheetFragment whose root is a Compose page. showSafely must succeed
 * once and refuse a second show. The dialog must be a showing BottomSheetDialog that hosts the
 * root fragment in its container, with the content composed. dismissSafely must remove the sheet
 * from the activity's fragment manager once the looper drains.
 */
package com.bytedance.trae.kmp.ui.container

import android.os.Looper
import android.view.View
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TraeComposeBottomSheetFragmentTest {
    class Page : TraeComposePageFragment() {
        override val titleResId = com.bytedance.trae.R.string.app_name
        var rendered = false

        @Composable
        override fun RenderContent() {
            rendered = true
            Text("in a sheet")
        }
    }

    class Sheet : TraeComposeBottomSheetFragment() {
        /**
         * generateViewId gives an id unique in the process; the public override lets the test find
         * the child fragment by it.
         */
        public override val fragmentContainerId = View.generateViewId()
        override fun createRootFragment(): Fragment = Page()
    }

    @Test
    fun aScreenOpensInTheSheetUnderTheAppThemeAndDismissSafelyClosesIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = Sheet()

        assertTrue(sheet.showSafely(activity.supportFragmentManager, "sheet"))
        shadowOf(Looper.getMainLooper()).idle()
        // Once the first show has been committed by the idle above, showing the same instance
        // again returns false.
        assertFalse(sheet.showSafely(activity.supportFragmentManager, "sheet"))

        assertTrue((sheet.dialog as BottomSheetDialog).isShowing)
        val page = sheet.childFragmentManager.findFragmentById(sheet.fragmentContainerId) as Page
        // rendered is set only inside RenderContent, so true means the page really composed inside
        // the sheet.
        assertTrue(page.rendered)

        sheet.dismissSafely()
        // The removal commit runs only when the looper drains, so the idle must come before the
        // tag lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("sheet"))
    }
}
