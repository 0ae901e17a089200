package com.bytedance.trae.conversation.voice

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HoldToTalkTest {
    private val backend = LocalBackend().start()

    /** The microphone: what the test puts here is what AudioRecord reads. */
    private val microphone = LinkedBlockingQueue<ByteArray>()

    @Before
    fun setUp() {
        startSignedIn(backend)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                val chunk = microphone.poll(10, TimeUnit.MILLISECONDS) ?: return 0
                chunk.copyInto(audioData, offsetInBytes)
                return chunk.size
            }
        })
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        backend.shutdown()
    }

    @Test
    fun holdingTheMicrophoneShowsThePartialTextThenTheFinalOneInTheInput() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = openNewConversation()
        val input = chat.requireViewById<EditText>(R.id.et_input)
        val mic = chat.requireViewById<View>(R.id.btn_hold_to_talk)

        touch(mic, MotionEvent.ACTION_DOWN)
        repeat(3) { microphone.put(ByteArray(6400) { i -> (i % 64).toByte() }) }
        // The last chunk is held back until the release, so the partial text counts two.
        awaitOnMain("partial text") { input.text.toString().takeIf { it == "heard 2 chunks" } }
        touch(mic, MotionEvent.ACTION_UP)

        awaitOnMain("final text") { input.text.toString().takeIf { it == "heard 3 chunks of 19200 bytes" } }
        val stream = backend.voice.asrStreams.single()
        assertEquals(listOf(6400, 6400, 6400), stream.audioFrames)
        assertEquals("pcm", stream.config!!.getAsJsonObject("audio").get("format").asString)
    }

    @Test
    fun releasingBeforeRecordingStartsCancelsAndKeepsTheDraft() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = openNewConversation()
        val input = chat.requireViewById<EditText>(R.id.et_input)
        input.setText("draft")
        val mic = chat.requireViewById<View>(R.id.btn_hold_to_talk)

        touch(mic, MotionEvent.ACTION_DOWN)
        touch(mic, MotionEvent.ACTION_UP)

        awaitOnMain("too-short report") { attemptEnd().takeIf { it.contains("recording_too_short") } }
        microphone.put(ByteArray(6400))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("draft", input.text.toString())
        assertTrue(backend.voice.asrStreams.none { it.finished })
    }

    @Test
    fun withoutTheMicrophonePermissionItIsAskedForAndNothingRecords() {
        val chat = openNewConversation()
        val mic = chat.requireViewById<View>(R.id.btn_hold_to_talk)

        touch(mic, MotionEvent.ACTION_DOWN)
        touch(mic, MotionEvent.ACTION_UP)

        val request = shadowOf(chat).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(chat.getString(R.string.trae_voice_permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(attemptEnd().contains("permission_denied"))
        assertTrue(backend.voice.asrTokens.isEmpty())
    }

    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0f, 0f, 0))
    }

    /** The logged end-of-attempt analytics events. */
    private fun attemptEnd(): String =
        ShadowLog.getLogsForTag("AppLog").map { it.msg }.filter { "voice_transcription_attempt_end" in it }.joinToString("\n")
}
