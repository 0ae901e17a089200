/*
 * Drives the image preview from opening to a gallery save under Robolectric. A 4×3 red PNG is
 * written to the app cache, and a one-item open request is started from a plain host activity. The
 * intent that start recorded is then replayed into ImagePreviewActivity by hand. The test steps
 * the main looper until a Compose node carries the image's test tag, clicks the title bar's last
 * image button, and polls until the PNG's bytes reach a shadow output stream registered for the
 * first MediaStore image URI. Every controller it builds goes into opened so tearDown can wind it
 * down.
 */
package com.bytedance.trae.kmp.artifacts.image

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.artifacts.html.frameComposeOnThisTestsChoreographer
import com.bytedance.trae.startConsented
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class ImagePreviewTest {
    /**
     * Controllers of every activity a test builds, host first; tearDown pauses, stops and destroys
     * each in that order.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        startConsented()
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        // With the Choreographer paused, frames wait out their 16 ms delay on the looper clock
        // instead of running at once, so each 20 ms idle step lets frame work through.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        frameComposeOnThisTestsChoreographer()
    }

    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun anOpenedImageShowsAndSavesToTheGallery() {
        val app = RuntimeEnvironment.getApplication()
        // These exact bytes are compared with what the save writes, so the save must copy the file
        // byte for byte rather than re-encode it.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val file = File(app.cacheDir, "cat.png").apply { writeBytes(png) }
        val request = imagePreviewOpenRequest(
            listOf(imagePreviewLocalUriItem(android.net.Uri.fromFile(file).toString(), "cat.png", "image/png")),
            0, "c1", "m1", "cli-1", "local", true, "local_uri", "conversation",
        )
        // opened from a screen, as My Space and the conversation open it
        val host = Robolectric.buildActivity(Activity::class.java).setup().also(opened::add).get()
        // Under Robolectric the host only records the started intent; the next line takes that
        // intent and builds the preview activity from it.
        assertTrue(ImagePreviewActivity.start(host, request))
        val activity = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().also(opened::add).get()
        val titleBar = activity.findViewById<TraeTitleBar>(R.id.image_preview_title_bar)!!
        assertEquals("cat.png", titleBar.getTitle().toString())

        // the page is prepared, the image loads and the pager shows it at its size
        awaitTag(activity, "cmp_image_preview_image")

        // the gallery (MediaStore) item the save writes into
        val saved = ByteArrayOutputStream()
        // The save's writes reach saved only if the URI it opens is this one, id 1 under the
        // external images collection.
        shadowOf(app.contentResolver).registerOutputStream(
            android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved,
        )
        // the title bar's save action (its last button)
        val save = titleBar.touchables.filterIsInstance<android.widget.ImageView>().last()
        assertTrue(save.isEnabled)
        save.performClick()
        // Real sleeps between looper steps, capped at 30 s, wait until saved holds at least the
        // PNG's size; the exact comparison after it then catches a short or altered write.
        val deadline = System.currentTimeMillis() + 30_000
        while (saved.size() < png.size && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertArrayEquals(png, saved.toByteArray())
        // single fails if the save inserted no row or more than one.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("cat.png", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
    }

    private fun awaitTag(activity: Activity, tag: String) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (tags(activity.window.decorView).contains(tag)) return
            Thread.sleep(20)
        }
        error("nothing tagged $tag")
    }

    /**
     * Depth-first over the view tree: a Compose root gives the test tags of its unmerged
     * semantics, so tags on nodes merged into a parent still count; other leaf views give none.
     */
    private fun tags(view: View): List<String> = when (view) {
        is RootForTest -> nodes(view.semanticsOwner.unmergedRootSemanticsNode)
            .mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }
        is ViewGroup -> (0 until view.childCount).flatMap { tags(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)

    /**
     * Moves the main looper's clock on by 20 ms, running whatever falls due, paused frames
     * included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}
