/*
 * Records one voice transcription session as a series of structured log events that all share a
 * random trace id and the lowercase provider name. Callers report lifecycle points: start, status
 * changes, audio volume, intermediate and final text, stop, error, outcome and release. Each
 * once-only point is claimed with compareAndSet on an atomic, so repeated or concurrent reports
 * emit at most one event. Timings come from the injected elapsedRealtime clock, measured against
 * the onStart time, and read -1 when an endpoint was never recorded. Final text and error share
 * one terminal guard, so only the first of them is logged with the phase summary.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.trae.conversation.voice.doubao.DoubaoTranscriptionException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class VoiceTranscriptionDiagnostics(
    private val provider: VoiceTranscriptionProvider,
    private val elapsedRealtime: () -> Long = { voiceTranscriptionElapsedRealtime() },
    traceIdFactory: () -> String = { UUID.randomUUID().toString() },
    private val logSink: VoiceTranscriptionLogSink = FLoggerVoiceTranscriptionLogSink,
) {
    // Computed once per instance, so every event from this session carries the same id.
    private val traceId = traceIdFactory()
    // MISSING_TIMESTAMP marks a phase not yet reached; the first compareAndSet away from it wins,
    // and later reports of that phase are ignored.
    private val startElapsedMs = AtomicLong(MISSING_TIMESTAMP)
    private val stopElapsedMs = AtomicLong(MISSING_TIMESTAMP)
    private val recordingReadyElapsedMs = AtomicLong(MISSING_TIMESTAMP)
    private val firstAudioElapsedMs = AtomicLong(MISSING_TIMESTAMP)
    private val firstTextElapsedMs = AtomicLong(MISSING_TIMESTAMP)
    // Counts every onRecognizedText call, repeats included; it is only read into the terminal
    // summary.
    private val intermediateResultCount = AtomicLong(0)
    // Shared by onFinalText and onError, so a session logs either a final or an error event,
    // whichever arrives first.
    private val terminalLogged = AtomicBoolean(false)
    private val outcomeLogged = AtomicBoolean(false)
    private val releaseLogged = AtomicBoolean(false)

    fun onStart() {
        val now = elapsedRealtime()
        // A second onStart neither moves the start time nor logs again.
        if (!startElapsedMs.compareAndSet(MISSING_TIMESTAMP, now)) return
        emit("voice_transcription_start")
    }

    fun onStatus(status: VoiceTranscriptionStatus) {
        val now = elapsedRealtime()
        // Only the first RECORDING status sets the ready time, but every status is emitted,
        // repeats included.
        if (status == VoiceTranscriptionStatus.RECORDING) {
            recordingReadyElapsedMs.compareAndSet(MISSING_TIMESTAMP, now)
        }
        emit(
            "voice_transcription_status",
            mapOf(
                "status" to status.name.lowercase(Locale.ROOT),
                "elapsed_ms" to elapsedFromStart(now),
            ),
        )
    }

    fun onAudioVolume() {
        val now = elapsedRealtime()
        if (!firstAudioElapsedMs.compareAndSet(MISSING_TIMESTAMP, now)) return
        emit("voice_transcription_first_audio", mapOf("elapsed_ms" to elapsedFromStart(now)))
    }

    fun onRecognizedText(text: String) {
        // Incremented before the first-text check, so the first intermediate result already counts
        // as 1 in the summary.
        intermediateResultCount.incrementAndGet()
        markFirstText(text.length)
    }

    fun onStop(ignoreFinalText: Boolean) {
        val now = elapsedRealtime()
        if (!stopElapsedMs.compareAndSet(MISSING_TIMESTAMP, now)) return
        emit(
            "voice_transcription_stop",
            mapOf(
                "ignore_final_text" to ignoreFinalText,
                "start_to_stop_ms" to elapsedFromStart(now),
            ),
        )
    }

    fun onFinalText(text: String) {
        // Marked before the terminal guard, so a final text with no earlier intermediate result
        // still records first-text timing, even after an error has ended the session.
        markFirstText(text.length)
        if (!terminalLogged.compareAndSet(false, true)) return
        val now = elapsedRealtime()
        // Example: start at 1000, stop at 4000 and final at 4600 give start_to_final_ms 3600 and
        // stop_to_final_ms 600; the latter is -1 when onStop never ran.
        emit(
            "voice_transcription_final",
            phaseFields() + mapOf(
                "start_to_final_ms" to elapsedFromStart(now),
                "stop_to_final_ms" to elapsedFrom(stopElapsedMs.get(), now),
                "text_length" to text.length,
            ),
        )
    }

    fun onError(error: Throwable) {
        if (!terminalLogged.compareAndSet(false, true)) return
        val now = elapsedRealtime()
        // mutableMapOf keeps insertion order, so the error type and timing lead, followed by the
        // phase fields.
        val fields = mutableMapOf<String, Any>(
            "error_type" to error.javaClass.simpleName,
            "start_to_error_ms" to elapsedFromStart(now),
        )
        fields += phaseFields()
        // For this exception type, the reason, server code and non-blank server log id and message
        // are added; the log id only has control characters and whitespace flattened, while the
        // message is also redacted.
        if (error is DoubaoTranscriptionException) {
            fields["failure_reason"] = error.reason.name.lowercase(Locale.ROOT)
            error.serverCode?.let { fields["server_code"] = it }
            error.serverLogId
                ?.takeIf(String::isNotBlank)
                ?.let { serverLogId -> fields["server_log_id"] = serverLogId.sanitizeIdentifier() }
            error.serverMessage
                ?.takeIf(String::isNotBlank)
                ?.let { serverMessage -> fields["server_message"] = serverMessage.sanitize() }
        }
        emit("voice_transcription_error", fields)
    }

    fun onOutcome(outcome: String, inputStateWhenFinal: String, failureReason: String) {
        // Logged at most once no matter how many outcomes are reported; all three strings pass
        // through sanitize.
        if (!outcomeLogged.compareAndSet(false, true)) return
        val now = elapsedRealtime()
        emit(
            "voice_transcription_outcome",
            mapOf(
                "outcome" to outcome.sanitize(),
                "input_state_when_final" to inputStateWhenFinal.sanitize(),
                "failure_reason" to failureReason.sanitize(),
                "total_elapsed_ms" to elapsedFromStart(now),
            ),
        )
    }

    fun onRelease() {
        if (!releaseLogged.compareAndSet(false, true)) return
        emit("voice_transcription_release", mapOf("total_elapsed_ms" to elapsedFromStart(elapsedRealtime())))
    }

    // Shared by intermediate and final text; only the first call emits, reporting that text's
    // length.
    private fun markFirstText(textLength: Int) {
        val now = elapsedRealtime()
        if (!firstTextElapsedMs.compareAndSet(MISSING_TIMESTAMP, now)) return
        emit(
            "voice_transcription_first_text",
            mapOf(
                "elapsed_ms" to elapsedFromStart(now),
                "text_length" to textLength,
            ),
        )
    }

    private fun phaseFields(): Map<String, Long> = mapOf(
        "recording_ready_ms" to elapsedAt(recordingReadyElapsedMs.get()),
        "first_audio_ms" to elapsedAt(firstAudioElapsedMs.get()),
        "first_text_ms" to elapsedAt(firstTextElapsedMs.get()),
        "intermediate_result_count" to intermediateResultCount.get(),
    )

    // Phase time relative to start: a start of 1000 and a first audio of 1250 give 250. The result
    // is -1 if either value is missing, and a phase recorded before start clamps to 0.
    private fun elapsedAt(timestamp: Long): Long {
        val start = startElapsedMs.get()
        return if (timestamp == MISSING_TIMESTAMP || start == MISSING_TIMESTAMP) {
            MISSING_DURATION_MS
        } else {
            (timestamp - start).coerceAtLeast(0)
        }
    }

    private fun elapsedFromStart(now: Long): Long = elapsedFrom(startElapsedMs.get(), now)

    // Duration from timestamp to now, clamped at 0 if now reads earlier; -1 when the starting
    // point was never set.
    private fun elapsedFrom(timestamp: Long, now: Long): Long =
        if (timestamp == MISSING_TIMESTAMP) MISSING_DURATION_MS else (now - timestamp).coerceAtLeast(0)

    // trace_id and provider go in first so they lead every event, followed by the given fields in
    // their order.
    private fun emit(event: String, fields: Map<String, Any> = emptyMap()) {
        val allFields = linkedMapOf<String, Any>(
            "trace_id" to traceId,
            "provider" to provider.name.lowercase(Locale.ROOT),
        )
        allFields += fields
        // Logging failures must never affect transcription.
        runCatching { logSink.log(event, allFields) }
    }

    // Redaction runs on the string after it has already been cut to MAX_LOG_VALUE_LENGTH.
    private fun String.sanitize(): String = sanitizeIdentifier().replace(SECRET_LIKE_REGEX, "<redacted>")

    // Control characters and runs of whitespace become single spaces, the ends are trimmed, and
    // the result is cut to 160 characters; a value split by a tab and newlines comes out
    // single-spaced.
    private fun String.sanitizeIdentifier(): String = replace(CONTROL_CHARACTER_REGEX, " ")
        .replace(WHITESPACE_REGEX, " ")
        .trim()
        .take(MAX_LOG_VALUE_LENGTH)

    private companion object {
        // Long.MIN_VALUE is the not-yet-set sentinel. Durations use -1 instead, which real
        // durations never produce because they are clamped at 0.
        const val MISSING_TIMESTAMP = Long.MIN_VALUE
        const val MISSING_DURATION_MS = -1L
        const val MAX_LOG_VALUE_LENGTH = 160

        private val CONTROL_CHARACTER_REGEX = Regex("[\\u0000-\\u001F\\u007F]")
        private val WHITESPACE_REGEX = Regex("\\s+")
        // Matches bearer tokens, api key / token assignments and long token-like strings.
        private val SECRET_LIKE_REGEX = Regex("(?i)(bearer\\s+\\S+|(?:api[-_ ]?key|token)\\s*[:=]\\s*\\S+|[a-z0-9_-]{24,})")
    }
}
