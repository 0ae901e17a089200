/*
 * Attaches a screen to the session held by BrainstormSessionHolder. onCreate inflates the panel,
 * asks the holder for the running session or a new one, becomes its listener and shows the current
 * status at once. Status events and conversation-state events both write the status line, so
 * whichever came last is shown; each subtitle replaces the one before. Minimize and back only mark
 * the holder minimized and close the screen, so the session keeps running. The end button ends the
 * session through the holder.
 */
package com.bytedance.trae.conversation.brainstorm

import android.os.Bundle
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.databinding.TraeActivityBrainstormBinding
import com.bytedance.trae.conversation.voice.ConversationStateMessage
import com.bytedance.trae.conversation.voice.rtc.VolcRtcClient

/**
 * The voice chat screen: starts the voice session (or shows the running one again), shows its
 * status and the latest subtitle; minimize (or back) closes the screen and keeps the session,
 * end finishes it.
 */
class BrainstormActivity : AppCompatActivity() {
    private lateinit var binding: TraeActivityBrainstormBinding
    private lateinit var manager: BMVoiceChatSessionManager
    private lateinit var statusView: TextView
    private lateinit var subtitleView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TraeActivityBrainstormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The panel is inflated into the fragment container before the findViewById calls that
        // need its views.
        layoutInflater.inflate(R.layout.trae_layout_brainstorm_panel, binding.brainstormFragmentContainer, true)
        statusView = findViewById(R.id.tv_voice_status)
        subtitleView = findViewById(R.id.tv_voice_subtitle)
        findViewById<TextView>(R.id.btn_voice_minimize).setOnClickListener { minimize() }
        findViewById<TextView>(R.id.btn_voice_end).setOnClickListener {
            BrainstormSessionHolder.end()
            finish()
        }
        // Back behaves like minimize, so the holder state becomes MINIMIZED instead of the screen
        // just closing.
        onBackPressedDispatcher.addCallback(this) { minimize() }
        // A running session is reused without being restarted; a new session is started only when
        // none is held.
        manager = BrainstormSessionHolder.startOrRestore(this)
        manager.listener = listener
        // The listener hears only changes made from now on, so the current status is drawn
        // directly.
        showStatus(manager.status)
    }

    override fun onDestroy() {
        // A newer screen may already have set its own listener; only this screen's listener is
        // cleared, so the newer one stays.
        if (manager.listener === listener) manager.listener = null
        super.onDestroy()
    }

    private fun minimize() {
        BrainstormSessionHolder.minimize()
        finish()
    }

    private fun showStatus(status: BMVoiceChatSessionManager.Status) {
        statusView.setText(
            when (status) {
                // IDLE shows the connecting text as well.
                BMVoiceChatSessionManager.Status.IDLE, BMVoiceChatSessionManager.Status.CONNECTING -> R.string.trae_voice_chat_connecting
                BMVoiceChatSessionManager.Status.CONNECTED -> R.string.trae_voice_chat_listening
                BMVoiceChatSessionManager.Status.ENDED -> R.string.trae_voice_chat_ended
                BMVoiceChatSessionManager.Status.FAILED -> R.string.trae_voice_chat_failed
            },
        )
        // A finished session cannot be minimized: the button is disabled and nothing here enables
        // it again.
        if (status == BMVoiceChatSessionManager.Status.ENDED || status == BMVoiceChatSessionManager.Status.FAILED) {
            findViewById<TextView>(R.id.btn_voice_minimize).isEnabled = false
        }
    }

    private val listener = object : BMVoiceChatSessionManager.Listener {
        override fun onStatus(status: BMVoiceChatSessionManager.Status) = showStatus(status)

        // Recognized text, final text, errors, volume and RTC events are received but not shown.
        override fun onRecognizedText(text: String, role: BMVoiceChatSessionManager.MessageRole) = Unit

        override fun onFinalText(text: String, role: BMVoiceChatSessionManager.MessageRole) = Unit

        override fun onSubtitleText(text: String, role: BMVoiceChatSessionManager.MessageRole) {
            // Only the latest subtitle is shown, from either speaker.
            subtitleView.text = text
        }

        override fun onConversationStateChanged(state: ConversationStateMessage) {
            // The agent's stage text replaces the status line until the next status event.
            statusView.text = state.stageDescription
        }

        override fun onError(error: Throwable) = Unit

        override fun onLocalAudioVolume(normalized: Float) = Unit

        override fun onPerfTimestamp(event: BMVoiceChatSessionManager.PerfEvent, timestampMs: Long) = Unit

        override fun onRtcAudioProperties(properties: VolcRtcClient.RtcLocalAudioProperties) = Unit

        override fun onRtcNetworkQuality(local: VolcRtcClient.RtcNetworkQuality, remotes: List<VolcRtcClient.RtcNetworkQuality>) = Unit

        override fun onRtcAudioInputDeviceStateChanged(deviceId: String, state: Int, error: Int) = Unit
    }
}
