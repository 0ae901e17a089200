package com.bytedance.trae.kmp.artifacts.html

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class HtmlArtifactPreviewTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        // Frames come only as the clock moves, one each 16 ms: the loading indicator spins without end
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        backend.validTokens += "t1"
        ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
            override fun getToken() = "t1"
        })
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun aConversationBundleOpensAtItsPageWithThePageTitle() {
        val page = "<html><head><title>Quarterly report</title></head><body>Q3</body></html>"
        backend.artifacts.addRemoteFile("cli-1", "site/report.html", zip("report.html" to page, "style.css" to "body{}"))
        val request = HtmlArtifactPreviewActivity.conversationArtifactRequest(
            cliType = "remote",
            filePath = "site/report.html",
            messageId = "m1",
            conversationId = "c1",
            cliConversationId = "cli-1",
            modifiedAtMillis = 1_000L,
            shareEnabled = false,
        )
        val app = RuntimeEnvironment.getApplication()
        HtmlArtifactPreviewActivity.start(app, request)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(HtmlArtifactPreviewActivity::class.java, intent).setup().get()
        val titleBar = activity.findViewById<TraeTitleBar>(R.id.html_artifact_preview_title_bar)!!
        // the file name stands as the title while the artifact is prepared
        assertEquals("report.html", titleBar.getTitle().toString())

        val webView = awaitWebView(activity)
        val loaded = shadowOf(webView).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/report.html"))
        assertEquals(page, File(URI(loaded)).readText())

        // the page finishes loading and names itself
        shadowOf(webView).webViewClient.onPageStarted(webView, loaded, null)
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "Quarterly report")
        shadowOf(webView).webViewClient.onPageFinished(webView, loaded)
        idle()
        assertEquals("Quarterly report", titleBar.getTitle().toString())
    }

    private fun awaitWebView(activity: Activity): WebView {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            find(activity.window.decorView)?.takeIf { shadowOf(it).lastLoadedUrl != null }?.let { return it }
            Thread.sleep(20)
        }
        error("no page was loaded")
    }

    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun zip(vararg files: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { out ->
            files.forEach { (name, text) ->
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
    }.toByteArray()
}
