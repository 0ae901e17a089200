/*
 * Tests StarbucksSharePanel. One tap on share_item_wechat must reach both the share SDK's item
 * callback and the builder's own listener, and the copy-link item must copy the event link. A
 * panel shown without initSharePanel must still handle the tap. Save-poster must open
 * StarbucksShareImageDialog both with and without a poster from the backend. openPanel builds the
 * rows the way the share SDK would, keeping only channels that are not filtered, so installing the
 * package decides whether the channel is present. Every tap is followed by idling the main looper,
 * because dismissals and callbacks are posted.
 */
package com.bytedance.trae.conversation.share

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.conversation.R
import com.bytedance.trae.init.task.InitShareSdk
import com.bytedance.trae.signInWith
import com.bytedance.ug.sdk.share.api.entity.ShareContent
import com.bytedance.ug.sdk.share.api.panel.IPanelItem
import com.bytedance.ug.sdk.share.api.panel.PanelContent
import com.bytedance.ug.sdk.share.channel.wechat.impl.WXShare
import com.bytedance.ug.sdk.share.channel.wechat.impl.WXShareDependImpl
import com.bytedance.ug.sdk.share.impl.share.api.IShareChannelDepend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.bytedance.keva.Keva
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.network.StarbucksRepository
import kotlinx.coroutines.runBlocking
import com.bytedance.keva.KevaBuilder
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType

@RunWith(RobolectricTestRunner::class)
class StarbucksSharePanelTest {

    /** A panel item for one share channel, as the share SDK puts them in the panel's rows. */
    private class ChannelItem(val channel: IShareChannelDepend) : IPanelItem

    private fun openPanel(activity: FragmentActivity, onItem: (View, Boolean, IPanelItem) -> Unit, onWechat: () -> Unit = {}): StarbucksSharePanel {
        // the share SDK lists the channels the device can use: WeChat only when it is installed
        val channels = listOf<IShareChannelDepend>(WXShareDependImpl(activity)).filterNot { it.needFiltered() }
        // There is one row: a plain item first, then one item for each channel that passed the
        // filter.
        val rows = listOf(listOf<IPanelItem>(object : IPanelItem {}) + channels.map { ChannelItem(it) })
        val panel = StarbucksSharePanel.Builder(activity)
            .setTitle("分享给好友")
            .setOnWechatClickListener { onWechat() }
            .build()
        // The SDK callback's view, dismiss flag and item are passed on unchanged to onItem.
        panel.initSharePanel(PanelContent(activity, ShareContent(), "取消"), rows) { view, dismiss, item -> onItem(view, dismiss, item) }
        panel.show()
        return panel
    }

    @Test
    fun panelSharesToWeChatThroughTheSdkCallbackAndCopiesTheLink() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppHost.init(activity.application)
        // AppHost and the share SDK are set up before any channel is built from the activity.
        InitShareSdk().runInternal()
        // Installing the package lets the channel pass the filter, so the panel shows its item.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = WXShareDependImpl.PACKAGE_NAME })

        var tapped: IPanelItem? = null
        var dismissRequested = false
        var wechatListener = 0
        // The first callback records the tapped item and the dismiss flag, and the second counts
        // calls to the builder's listener.
        val panel = openPanel(activity, { _, dismiss, item -> tapped = item; dismissRequested = dismiss }, { wechatListener++ })
        assertTrue(panel.isShowing)
        assertEquals("分享给好友", panel.findViewById<TextView>(R.id.tv_share_title)!!.text.toString())
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.share_item_wechat)!!.visibility)

        // A single click must produce one SDK callback carrying the channel item and exactly one
        // listener call.
        panel.findViewById<View>(R.id.share_item_wechat)!!.performClick()
        ShadowLooper.idleMainLooper()
        val channel = (tapped as ChannelItem).channel
        // The tapped item maps back to the channel built from WXShareDependImpl, and that channel
        // produces a WXShare.
        assertEquals("微信", channel.channelName)
        assertTrue(channel.getChannel(activity) is WXShare)
        assertTrue(dismissRequested)
        assertEquals(1, wechatListener)
        assertFalse("a tap closes the panel", panel.isShowing)

        // the copy-link item puts the share link on the clipboard
        val second = openPanel(activity, { _, _, _ -> })
        second.findViewById<View>(R.id.share_item_copy_link)!!.performClick()
        ShadowLooper.idleMainLooper()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Only the event link has to appear within the copied text.
        assertTrue(clip.getItemAt(0).text.toString().contains("https://share.example/h5/events/solo-starbucks"))
        assertFalse(second.isShowing)
    }

    @Test
    fun aPanelShownWithoutTheShareSdkHandlesTheWeChatTap() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var wechatListener = 0
        // The builder shows the panel without initSharePanel, and the tap still reaches the
        // listener and closes it.
        val panel = StarbucksSharePanel.Builder(activity).setOnWechatClickListener { wechatListener++ }.show()
        panel.findViewById<View>(R.id.share_item_wechat)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, wechatListener)
        assertFalse(panel.isShowing)
    }

    @Test
    fun savePosterOpensTheImageDialogWithThePosterTheBackendGives() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the app's start gives the key-value store its context (the coffee repository keeps its flags there)
        KevaBuilder.getInstance().setContext(activity.application)
        // SimpleDraweeView in the image dialog needs Fresco to be set up, here with buffer memory
        // chunks and the Java transcoder.
        Fresco.initialize(activity, ImagePipelineConfig.newBuilder(activity).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build(), null, false)
        var saved = 0
        val panel = StarbucksSharePanel.Builder(activity).setOnSavePosterClickListener { saved++ }.build()
        // An empty item row leaves only the panel's fixed items.
        panel.initSharePanel(PanelContent(activity, ShareContent(), "取消"), listOf(listOf<IPanelItem>()), { _, _, _ -> })
        panel.show()

        panel.findViewById<View>(R.id.share_item_save_poster)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(panel.isShowing)
        val imageDialog = ShadowDialog.getLatestDialog() as StarbucksShareImageDialog
        assertTrue(imageDialog.isShowing)
        // The save listener counts only clicks on the save button, not the opening of the dialog.
        assertEquals("opening the image dialog saves nothing yet", 0, saved)

        // no activity poster was fetched: the save stops with a toast, the caller still hears the tap
        imageDialog.findViewById<View>(R.id.btn_save_to_album)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The toast text is compared exactly with the string the dialog shows.
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast())
        // The listener is still called once even though the save stops.
        assertEquals(1, saved)
        assertFalse(imageDialog.isShowing)

        // the activity comes from the local backend: its poster is what the image dialog shows
        val backend = LocalBackend().start()
        try {
            signInWith(backend)
            // The activity route answers with a poster URL on this backend and an app id.
            backend.route("GET", "/trae/api/v1/pay/starbucks/activity") { _, _ ->
                backend.biz(0, "ok", mapOf("post_url" to backend.url("/poster.png"), "vx_app_id" to "wx-app"))
            }
            backend.route("GET", "/trae/api/v1/pay/starbucks/query") { _, _ -> backend.biz(0, "ok", mapOf("has_coupon" to false)) }
            // forceRefresh loads the activity from this backend instead of a cached one, and
            // clearCache in the finally block keeps the result from reaching later tests.
            runBlocking { StarbucksRepository.instance.getStarbucksActivity(forceRefresh = true) }
            // The app id from the response is stored in the "share" repo under "weixin".
            assertEquals("wx-app", Keva.getRepo("share").getString("weixin", null))

            // The same panel is shown again, and its save-poster item opens a new image dialog.
            panel.show()
            panel.findViewById<View>(R.id.share_item_save_poster)!!.performClick()
            val poster = (ShadowDialog.getLatestDialog() as StarbucksShareImageDialog).findViewById<SimpleDraweeView>(R.id.iv_share_poster)!!
            // The controller's string form includes its uri, so this checks that the dialog loads
            // the backend's poster.
            assertTrue(poster.controller.toString().contains("uri=" + backend.url("/poster.png")))
        } finally {
            StarbucksRepository.instance.clearCache()
            backend.shutdown()
        }
    }
}
