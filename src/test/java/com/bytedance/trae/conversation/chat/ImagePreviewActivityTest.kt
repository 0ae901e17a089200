/*
 * Checks that the image preview screen, given only a resource id, loads the image from the backend
 * URL that the id resolves to. The test stores a resource, starts the preview from a host activity
 * and builds the preview from the started intent. It then polls until the drawee's controller
 * requests the expected URL, and finally checks that the progress bar is hidden and the screen
 * stayed open.
 */
package com.bytedance.trae.conversation.chat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.backend.InputContextRoutes
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImagePreviewActivityTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        signInWith(backend)
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun anAttachedImageIsShownFromTheUrlItsIdResolvesTo() {
        backend.inputContext.resources["oid-7"] = InputContextRoutes.Resource("photo.png", "image", byteArrayOf(1, 2, 3))
        val chat = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The id is the only image source given here, so the preview must resolve the URL itself.
        ImagePreviewActivity.start(chat, null, "oid-7")
        val intent = shadowOf(chat).nextStartedActivity

        val activity = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        // Reads the view tree by position: the first child is the image view and the second is the
        // progress bar, so reordering the layout breaks these casts.
        val container = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val drawee = container.getChildAt(0) as SimpleDraweeView
        // Built only so the image requests can be compared; nothing is attached to this
        // controller.
        val expected = Fresco.newDraweeControllerBuilder().setUri(backend.url("/resources/oid-7")).build()
        val deadline = System.currentTimeMillis() + 30_000
        // The controller is set later, so the loop idles the main looper every 20 ms and gives up
        // after 30 seconds.
        while (drawee.controller?.isSameImageRequest(expected) != true) {
            check(System.currentTimeMillis() < deadline) { "no image loaded" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(View.GONE, (container.getChildAt(1) as ProgressBar).visibility)
        assertTrue(!activity.isFinishing)
    }
}
