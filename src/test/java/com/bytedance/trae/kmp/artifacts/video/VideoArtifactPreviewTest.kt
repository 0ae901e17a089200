/*
 * Opens a remote video artifact in the preview and checks that it downloads, plays and pauses. A
 * LocalBackend serves a 256-byte clip, and the test signs in against it. It replays the host's
 * recorded start intent into VideoArtifactPreviewActivity and waits for a SurfaceView to appear.
 * It then calls surfaceCreated on that holder's callbacks itself and watches the "position /
 * duration" text move from 00:00 to 00:02, before clicking play/pause and checking that the text
 * holds. The shadow media player reports every source as a 60 000 ms clip, which is why the
 * duration reads 01:00.
 */
package com.bytedance.trae.kmp.artifacts.video

import android.app.Activity
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.artifacts.html.frameComposeOnThisTestsChoreographer
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import java.time.Duration
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class VideoArtifactPreviewTest {
    /**
     * Started as the test instance is built, before setUp, and shut down in tearDown only after
     * the screens are destroyed.
     */
    private val backend = LocalBackend().start()
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        startConsented()
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        frameComposeOnThisTestsChoreographer()
        signInWith(backend)
        // the media framework's view of any file: a one-minute clip
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
        backend.shutdown()
    }

    @Test
    fun aMySpaceVideoDownloadsPlaysAndPauses() {
        val clip = ByteArray(256) { it.toByte() }
        // Session s1 and path out/clip.mp4 match the artifact's creatorSessionId and
        // workspaceRelativePath, and its joined path s1/out/clip.mp4.
        backend.artifacts.addRemoteFile("s1", "out/clip.mp4", clip)
        val artifact = MySpaceArtifact(
            id = "v1", displayName = "clip.mp4", mimeType = "video/mp4", mtime = 1_000, size = clip.size.toLong(),
            pinnedAt = null, thumbnailUri = "", mediumType = "file", type = "video", path = "s1/out/clip.mp4",
            workspaceRelativePath = "out/clip.mp4", sessionName = "Session", creatorSessionId = "s1",
        )
        // as CmpMySpaceFragment.openVideoPreview opens it
        val host = Robolectric.buildActivity(Activity::class.java).setup().also(opened::add).get()
        VideoArtifactPreviewActivity.start(host, artifact.toVideoArtifactOpenRequest())
        val activity = Robolectric.buildActivity(VideoArtifactPreviewActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().also(opened::add).get()
        assertEquals("clip.mp4", activity.findViewById<TraeTitleBar>(R.id.video_artifact_preview_title_bar)!!.getTitle().toString())

        // the file is downloaded into the artifact cache (a missing one fails) and the player's surface comes up
        val surface = await(activity) { surfaceIn(activity.window.decorView) }
        // toList copies the callbacks first, so a callback that registers or removes one while
        // running doesn't break the loop.
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }

        // prepared and playing on its own: the position moves on
        await(activity) { "00:00 / 01:00".takeIf(texts(activity)::contains) }
        // Reaching 00:02 takes two seconds of the looper clock, about a hundred idle steps of 20
        // ms.
        await(activity) { "00:02 / 01:00".takeIf(texts(activity)::contains) }

        // the play/pause button stops it where it is
        clickables(activity).first().config[SemanticsActions.OnClick].action!!.invoke()
        val shown = await(activity) { texts(activity).firstOrNull { it.endsWith(" / 01:00") } }
        // A hundred 20 ms steps is two seconds of looper time: if it were still playing, the
        // position would have moved on about two seconds, so an unchanged text means it paused.
        repeat(100) { idle() }
        assertEquals(shown, texts(activity).first { it.endsWith(" / 01:00") })
    }

    /**
     * Returns the first non-null value of found. Each pass idles the looper before reading, and
     * the check throws only after a null read past the deadline, so a value found on the last pass
     * still counts.
     */
    private fun <T : Any> await(activity: Activity, found: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            idle()
            found()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "not shown; texts: ${texts(activity)}" }
            Thread.sleep(10)
        }
    }

    /**
     * Depth-first search returning the first SurfaceView, or null while none is attached yet,
     * which keeps await polling.
     */
    private fun surfaceIn(view: View): SurfaceView? = when (view) {
        is SurfaceView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { surfaceIn(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Each node's Text is a list of annotated strings; orEmpty drops nodes without text.
     */
    private fun texts(activity: Activity) = nodes(activity.window.decorView)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    private fun clickables(activity: Activity) = nodes(activity.window.decorView)
        .filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is RootForTest -> tree(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::tree)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}
