package com.bytedance.trae.conversation.voice

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.brainstorm.BrainstormActivity
import com.bytedance.trae.conversation.brainstorm.BrainstormSessionHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceChatTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startSignedIn(backend)
    }

    @After
    fun tearDown() {
        BrainstormSessionHolder.end()
        backend.shutdown()
    }

    @Test
    fun aVoiceChatStartsMinimizesToTheConversationIsRestoredAndEnds() {
        val chat = openNewConversation()
        val minimizedBar = chat.requireViewById<View>(R.id.tv_minimized_voice)

        chat.requireViewById<View>(R.id.btn_voice_chat).performClick()
        val voice = nextVoiceScreen(chat)
        awaitStatus(voice, R.string.trae_voice_chat_listening)
        assertEquals(listOf("brainstorm"), backend.voice.voiceChatStarts)

        voice.requireViewById<View>(R.id.btn_voice_minimize).performClick()
        assertTrue(voice.isFinishing)
        awaitOnMain("minimized bar") { minimizedBar.takeIf { it.isShown } }

        minimizedBar.performClick()
        val restored = nextVoiceScreen(chat)
        assertEquals(chat.getString(R.string.trae_voice_chat_listening), restored.requireViewById<TextView>(R.id.tv_voice_status).text.toString())
        assertFalse(minimizedBar.isShown)
        assertEquals("the running session is shown again, not a new one", 1, backend.voice.voiceChatStarts.size)

        restored.requireViewById<View>(R.id.btn_voice_end).performClick()
        assertTrue(restored.isFinishing)
        assertEquals(BrainstormSessionHolder.HolderState.TERMINATED, BrainstormSessionHolder.state.value)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(minimizedBar.isShown)
    }

    @Test
    fun aRefusedStartShowsTheFailureAndTheNextTryStartsAFreshSession() {
        backend.voice.roomsAvailable = false
        val chat = openNewConversation()

        chat.requireViewById<View>(R.id.btn_voice_chat).performClick()
        val voice = nextVoiceScreen(chat)
        awaitStatus(voice, R.string.trae_voice_chat_failed)
        assertEquals(BrainstormSessionHolder.HolderState.TERMINATED, BrainstormSessionHolder.state.value)
        assertFalse(voice.requireViewById<View>(R.id.btn_voice_minimize).isEnabled)

        backend.voice.roomsAvailable = true
        chat.requireViewById<View>(R.id.btn_voice_chat).performClick()
        awaitStatus(nextVoiceScreen(chat), R.string.trae_voice_chat_listening)
        assertEquals(2, backend.voice.voiceChatStarts.size)
    }

    private fun nextVoiceScreen(chat: ConversationActivity): BrainstormActivity {
        val intent = shadowOf(chat).nextStartedActivity
        assertEquals(BrainstormActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(BrainstormActivity::class.java, intent).setup().get()
    }

    private fun awaitStatus(voice: BrainstormActivity, status: Int) {
        val expected = voice.getString(status)
        awaitOnMain("status $expected") { voice.requireViewById<TextView>(R.id.tv_voice_status).text.toString().takeIf { it == expected } }
    }
}
