/*
 * Checks that TraeComposePageFragment composes its RenderContent under a TraeTitleBar whose title
 * comes from titleResId. A DetailPage at TraeNavigationLevel.Child replaces the list on the back
 * stack. Invoking its title bar's left action must pop back so that a ListPage is again in the
 * content container. Each commit is followed by draining the main looper before any view is read.
 */
package com.bytedance.trae.kmp.ui.container

import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.ui.R
import com.bytedance.trae.kmp.ui.chrome.TraeNavigationLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TraeComposePageFragmentTest {
    class ListPage : TraeComposePageFragment() {
        /**
         * The title bar shows this string resource, which the check below expects to read "Agent".
         */
        override val titleResId = com.bytedance.trae.R.string.app_name
        var rendered = false

        @Composable
        override fun RenderContent() {
            rendered = true
            Text("list")
        }
    }

    class DetailPage : TraeComposePageFragment() {
        override val titleResId = com.bytedance.trae.R.string.app_name
        /**
         * Only DetailPage sets Child; ListPage keeps the default level.
         */
        override val navigationLevel = TraeNavigationLevel.Child

        @Composable
        override fun RenderContent() {
            Text("detail")
        }
    }

    @Test
    fun hostsComposeContentUnderTheTitleBarAndBackPopsAChildPage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = ListPage()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(list.rendered)
        val listBar = list.requireView().findViewById<TraeTitleBar>(R.id.trae_cmp_title_bar)!!
        assertEquals("Agent", listBar.getTitle().toString())

        val detail = DetailPage()
        // addToBackStack is what lets a pop restore ListPage; commit() is asynchronous, so the
        // idle below runs it before requireView.
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, detail).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        // Calling the listener directly stands in for a tap on the title bar's left action.
        detail.requireView().findViewById<TraeTitleBar>(R.id.trae_cmp_title_bar)!!.onLeftActionClickListener!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()

        // Compares only the class of the fragment now in the container, not the instance.
        assertSame(ListPage::class.java, activity.supportFragmentManager.findFragmentById(android.R.id.content)!!.javaClass)
    }
}
