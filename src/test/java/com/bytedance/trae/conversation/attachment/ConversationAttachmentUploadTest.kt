/*
 * Exercises the attachment coordinator with the real upload engine against an in-process backend.
 * Files are written to the cache dir and offered as candidates by file URI. The coordinator
 * uploads them, reports each draft change to the owner bound with bindOwner, and exposes snapshot
 * and canSubmit. Tests poll with await, which idles the main looper between checks so work posted
 * to it can run. One test walks through add, remove, a forced upload failure and a retry; the
 * other checks that removing a draft before its upload starts still lets the suspended add return.
 */
package com.bytedance.trae.conversation.attachment

import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConversationAttachmentUploadTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        signInWith(backend)
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun attachmentsUploadCanBeRemovedAndAFailedUploadIsShownAndRetried() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val engine = DefaultConversationAttachmentUploadEngine(activity.application)
        // Uploads run on the IO dispatcher here, off the main looper, so they make progress while
        // await sleeps.
        val coordinator = ConversationAttachmentCoordinator(engine, activity.lifecycleScope, Dispatchers.IO)
        val updates = mutableListOf<AttachmentDraft>()
        // Binding the owner before any add means the very first state, Uploading, is captured in
        // updates.
        coordinator.bindOwner("form-1") { updates += it }

        coordinator.addAsync(candidate(activity, "photo", "photo.png", "image/png", byteArrayOf(1, 2, 3)), AttachmentMode.Work)
        coordinator.addAsync(candidate(activity, "notes", "notes.txt", "text/plain", "to do".toByteArray()), AttachmentMode.Work)
        // The list comparison means snapshot keeps add order: photo, then notes.
        await { coordinator.snapshot().map { it.state } == listOf(AttachmentState.Ready, AttachmentState.Ready) }
        assertEquals(AttachmentState.Uploading, updates.first().state)
        // Each ready draft's remote URI carries the backend resource id after a fixed prefix;
        // stripping the prefix lets the bytes stored on the backend be checked against what was
        // written.
        val uploaded = coordinator.snapshot().associate { it.id to it.remoteUri!!.removePrefix("trae-res://remote_resource/") }
        assertArrayEquals(byteArrayOf(1, 2, 3), backend.inputContext.resources.getValue(uploaded.getValue("photo")).bytes)
        assertArrayEquals("to do".toByteArray(), backend.inputContext.resources.getValue(uploaded.getValue("notes")).bytes)

        coordinator.remove("photo")
        await { coordinator.snapshot().map { it.id } == listOf("notes") }

        // A non-null failure message makes the backend reject uploads until it is cleared.
        backend.inputContext.uploadFailure = "storage unavailable"
        coordinator.addAsync(candidate(activity, "log", "build.log", "text/plain", "failed".toByteArray()), AttachmentMode.Work)
        await { coordinator.snapshot().lastOrNull()?.state == AttachmentState.Failed }
        // One failed draft blocks submitting even though notes is still ready.
        assertEquals(false, coordinator.canSubmit)

        backend.inputContext.uploadFailure = null
        // Retry is keyed by the draft id, and it runs after the failure is cleared so the second
        // upload can succeed.
        coordinator.retryAsync("log")
        await { coordinator.snapshot().last().state == AttachmentState.Ready }
        assertEquals(true, coordinator.canSubmit)
    }

    @Test
    fun anAttachmentRemovedBeforeItsUploadStartsEndsTheWaitingAdd() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the upload waits for the main looper, so the remove cancels it before it starts
        val coordinator = ConversationAttachmentCoordinator(DefaultConversationAttachmentUploadEngine(activity.application), activity.lifecycleScope, Dispatchers.Main)
        // add suspends until its upload settles; launching it lets the remove below run while it
        // is still waiting.
        val adding = activity.lifecycleScope.launch { coordinator.add(candidate(activity, "photo", "photo.png", "image/png", byteArrayOf(1)), AttachmentMode.Work) }
        coordinator.remove("photo")
        // Completion is what is asserted: the add must return once its draft is gone, rather than
        // wait forever.
        await { adding.isCompleted }
        assertEquals(emptyList<AttachmentDraft>(), coordinator.snapshot())
    }

    /**
     * Writes the bytes to a cache file named after the attachment, so the size passed is the exact
     * byte count, for example 3 for the photo.
     */
    private fun candidate(activity: FragmentActivity, id: String, name: String, mimeType: String, bytes: ByteArray): AttachmentCandidate {
        val file = File(activity.cacheDir, name).apply { writeBytes(bytes) }
        return AttachmentCandidate(id, name, mimeType, bytes.size.toLong(), Uri.fromFile(file).toString())
    }

    /**
     * Polls for up to 30 seconds. Each round idles the main looper so posted callbacks run, then
     * sleeps 20 ms so background uploads can advance; after the deadline it fails with timed out.
     */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
