package com.bytedance.trae.conversation

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.voice.VoiceReleaseWaitSettingsProvider
import com.bytedance.trae.conversation.voice.VoiceReleaseWaitSnapshot
import com.bytedance.trae.conversation.voice.VoiceTranscriptInsertionRange
import com.bytedance.trae.conversation.voice.VoiceTranscriptionController
import com.bytedance.trae.conversation.voice.VoiceTranscriptionListener
import com.bytedance.trae.conversation.voice.VoiceTranscriptionStatus
import com.bytedance.trae.conversation.voice.insertVoiceTranscript
import com.bytedance.trae.conversation.voice.normalizeVoiceTranscriptInsertionRange

/**
 * Hold to talk on the conversation input: pressing the microphone starts a transcription, its
 * partial text shows at the caret and the final text stays there. Releasing waits the configured
 * time (longer once text came) before the session stops, so the last words still count; a release
 * before recording started cancels it as too short. Without the microphone permission it is asked
 * for and the attempt is reported as a preflight failure.
 */
internal class ConversationInputVoice(
    private val fragment: Fragment,
    private val input: EditText,
    button: View,
) {
    private val controller = VoiceTranscriptionController()
    private val main = Handler(Looper.getMainLooper())
    private val permission = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) CustomToast.showShort(fragment.requireContext(), fragment.getString(R.string.trae_voice_permission_denied))
    }
    private var baseText = ""
    private var range = VoiceTranscriptInsertionRange(0, 0)
    private var recording = false
    private var hasText = false

    init {
        @SuppressLint("ClickableViewAccessibility")
        button.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> press()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> release()
            }
            true
        }
    }

    private fun press() {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            controller.reportPreflightFailure("permission_not_granted")
            permission.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        baseText = input.text.toString()
        range = normalizeVoiceTranscriptInsertionRange(input.selectionStart, input.selectionEnd, baseText.length, emptyList())
        recording = false
        hasText = false
        controller.start(listener)
    }

    private fun release() {
        if (!controller.isRunning) return
        if (!recording) {
            controller.reportAttemptOutcome("cancel", failureReason = "recording_too_short")
            controller.stop(ignoreFinalText = true)
            return
        }
        val wait = VoiceReleaseWaitSnapshot.capture(hasText, VoiceReleaseWaitSettingsProvider.snapshot())
        main.postDelayed({ controller.stop() }, wait.waitMillis)
    }

    /** The input's view is gone: a running session ends without its text. */
    fun close() {
        main.removeCallbacksAndMessages(null)
        controller.release()
    }

    private fun show(text: String) {
        val updated = insertVoiceTranscript(baseText, range, text)
        input.setText(updated)
        input.setSelection((range.start + updated.length - baseText.length).coerceIn(0, updated.length))
    }

    private val listener = object : VoiceTranscriptionListener {
        override fun onStatus(status: VoiceTranscriptionStatus) {
            if (status == VoiceTranscriptionStatus.RECORDING) recording = true
        }

        override fun onRecognizedText(text: String) {
            hasText = true
            show(text)
        }

        override fun onFinalText(text: String) {
            show(text)
            controller.reportAttemptOutcome(if (text.isBlank()) "empty_text" else "fill_input", inputStateWhenFinal = "editing")
        }

        override fun onError(error: Throwable) {
            input.setText(baseText)
        }

        override fun onLocalAudioVolume(volume: Float) = Unit
    }
}
