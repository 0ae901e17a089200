/*
 * Loads one help page through each container holder: a fragment, a popup dialog, a view and a lite
 * dialog fragment. It checks that every web view loaded the page named in the schema's url
 * parameter. The lite dialog is then pointed at a second address and must load it.
 */
package com.bytedance.android.anniex

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import com.bytedance.android.anniex.base.builder.LitePageBuilder
import com.bytedance.android.anniex.base.builder.PageBuilder
import com.bytedance.android.anniex.base.builder.PopupBuilder
import com.bytedance.android.anniex.base.builder.ViewBuilder
import com.bytedance.android.anniex.container.holder.AnnieXDialogFragmentHolder
import com.bytedance.android.anniex.container.holder.AnnieXDialogHolder
import com.bytedance.android.anniex.container.holder.AnnieXFragmentHolder
import com.bytedance.android.anniex.container.holder.AnnieXViewHolder
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnieXHostPageTest {
    private val app = startConsented()
    private val activity = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
    private val page = "https://example.com/help"
    /**
     * The page is percent-encoded as a query value so that its own colon and slashes stay inside
     * the parameter.
     */
    private val schema = "sslocal://webview?url=" + Uri.encode(page)

    /**
     * Robolectric's shadow of the web view records the last URL it was asked to load; a view that
     * is not a WebView fails the cast.
     */
    private fun loadedBy(webView: Any?) = shadowOf(webView as WebView).lastLoadedUrl

    @Test
    fun aPageIsHostedInAFragmentADialogAndAView() {
        val fragment = AnnieXFragmentHolder(PageBuilder(activity, schema)).getFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(page, loadedBy(fragment.view))

        val popup = AnnieXDialogHolder(PopupBuilder(activity, schema))
        popup.show()
        // The dialog is shown through the main looper, so pending main-thread work is run before
        // its view is read.
        shadowOf(activity.mainLooper).idle()
        assertEquals(page, loadedBy(popup.getDialog().view))

        val view = AnnieXViewHolder(ViewBuilder(activity, schema)).getView() as ViewGroup
        assertEquals(page, loadedBy(view.getChildAt(0)))

        val lite = AnnieXDialogFragmentHolder(LitePageBuilder(activity, schema))
        val dialog = lite.getDialog()
        lite.show("lite")
        assertEquals(page, loadedBy(dialog.view))
        lite.loadSchema("https://example.com/next")
        assertEquals("https://example.com/next", loadedBy(dialog.view))
    }
}
