/*
 * Collects timing and outcome metrics for a single voice transcription attempt and emits them as
 * one start event and one end event. Callbacks for status, audio volume, stage durations,
 * recognized text and stop store first-occurrence timestamps and summed stage durations in atomic
 * fields. Every terminal callback, whether final text, error, preflight failure, release or
 * attempt outcome, goes through reportEnd, which fires at most once and derives all durations from
 * whatever has been stored by then. Both events share an attempt id, the metric version and the
 * lowercased provider name. The clock, id source and reporter are constructor parameters; by
 * default the reporter sends to IApplog as a JSONObject.
 */
package com.bytedance.trae.conversation.voice

import android.os.SystemClock
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.conversation.voice.doubao.DoubaoTranscriptionException
import com.bytedance.trae.conversation.voice.doubao.DoubaoTranscriptionFailureReason
import org.json.JSONObject
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Records the timing and outcome of one voice transcription attempt.
 *
 * Timestamps come from an elapsed-realtime clock, so they are not affected by
 * wall clock changes during recording.
 */
internal class VoiceTranscriptionAttemptMetricsTracker(
    private val provider: VoiceTranscriptionProvider,
    private val attemptStartElapsedMs: Long,
    private val elapsedRealtime: () -> Long = ::voiceTranscriptionElapsedRealtime,
    attemptIdFactory: () -> String = { UUID.randomUUID().toString() },
    private val reportEvent: (String, Map<String, Any?>) -> Unit = ::reportVoiceTranscriptionMetric,
) {
    // Generated once at construction and sent in both events, so the start and end of one attempt
    // carry the same id.
    private val attemptId = attemptIdFactory()

    // Each flag lets its event be emitted at most once; the first caller to flip it wins and later
    // calls return silently.
    private val startReported = AtomicBoolean(false)
    private val endReported = AtomicBoolean(false)

    // Starts at -1, the same value as MISSING_DURATION_MS, so the end event reports -1 when
    // reportStart was never called.
    private val routeMs = AtomicLong(-1L)
    // Timestamps use the MISSING_TIMESTAMP sentinel and are written only by compareAndSet from
    // that sentinel, so only the first occurrence is kept.
    private val recordingReadyElapsedMs = AtomicLong(MISSING_TIMESTAMP)
    private val firstVoiceVolumeElapsedMs = AtomicLong(MISSING_TIMESTAMP)
    private val firstTextElapsedMs = AtomicLong(MISSING_TIMESTAMP)
    private val stopElapsedMs = AtomicLong(MISSING_TIMESTAMP)

    // Stage durations stay at -1 until the first report for that stage, and later reports add to
    // the total.
    private val credentialWaitMs = AtomicLong(MISSING_DURATION_MS)
    private val engineInitMs = AtomicLong(MISSING_DURATION_MS)
    private val connectMs = AtomicLong(MISSING_DURATION_MS)
    private val handshakeMs = AtomicLong(MISSING_DURATION_MS)

    fun reportStart(routeMs: Long) {
        if (!startReported.compareAndSet(false, true)) return
        // Negative input is clamped, so -5 is stored as 0; a second reportStart call returns
        // before this line and cannot change the stored value.
        this.routeMs.set(routeMs.coerceAtLeast(0L))
        emit(EVENT_ATTEMPT_START, commonFields() + mapOf("route_ms" to this.routeMs.get()))
    }

    fun onStatus(status: VoiceTranscriptionStatus) {
        if (status == VoiceTranscriptionStatus.RECORDING) {
            // Only the first transition to RECORDING is recorded.
            recordingReadyElapsedMs.compareAndSet(MISSING_TIMESTAMP, elapsedRealtime())
        }
    }

    fun onAudioVolume(volume: Float) {
        // The clock is read on every call, but only the first sample at or above the threshold is
        // stored.
        val now = elapsedRealtime()
        if (volume >= FIRST_VOICE_VOLUME_THRESHOLD) {
            firstVoiceVolumeElapsedMs.compareAndSet(MISSING_TIMESTAMP, now)
        }
    }

    fun onInternalStageDuration(stage: VoiceTranscriptionInternalStage, durationMs: Long) {
        when (stage) {
            VoiceTranscriptionInternalStage.CREDENTIAL_WAIT -> credentialWaitMs
            VoiceTranscriptionInternalStage.ENGINE_INIT -> engineInitMs
            VoiceTranscriptionInternalStage.CONNECT -> connectMs
            VoiceTranscriptionInternalStage.HANDSHAKE -> handshakeMs
        }.accumulateDuration(durationMs)
    }

    fun onRecognizedText(hasText: Boolean) {
        if (hasText) {
            markFirstText()
        }
    }

    fun onStop(ignoreFinalText: Boolean) {
        // This only records the stop time; a later end event uses it for release_to_final_ms and
        // recording_duration_ms.
        val now = elapsedRealtime()
        stopElapsedMs.compareAndSet(MISSING_TIMESTAMP, now)
        if (ignoreFinalText) {
            // Ignoring the final text counts as a user cancel; the end is reported right away.
            reportEnd(now, OUTCOME_EXCLUDED, Failure(STAGE_CLIENT, REASON_USER_CANCEL))
        }
    }

    fun onFinalText(hasText: Boolean) {
        val now = elapsedRealtime()
        if (hasText) {
            // Passing the same now means that, when no partial text arrived earlier,
            // first_recognized_text_ms equals total_duration_ms.
            markFirstText(now)
            reportEnd(now, OUTCOME_SUCCESS, Failure.NONE)
        } else {
            reportEnd(now, OUTCOME_FAILURE, Failure(STAGE_RECOGNITION, REASON_EMPTY_FINAL))
        }
    }

    fun onStartFailure() {
        reportEnd(
            now = elapsedRealtime(),
            outcome = OUTCOME_FAILURE,
            failure = Failure(STAGE_INITIALIZATION, REASON_ENGINE_INIT_FAILED),
        )
    }

    fun onRelease() {
        reportEnd(
            now = elapsedRealtime(),
            outcome = OUTCOME_EXCLUDED,
            failure = Failure(STAGE_CLIENT, REASON_LIFECYCLE_RELEASE),
        )
    }

    fun onPreflightFailure(failureReason: String) {
        // The input "permission_not_granted" is reported under the reason "permission_denied"; any
        // unrecognized string becomes client/internal_error.
        val failure = when (failureReason) {
            REASON_PERMISSION_NOT_GRANTED -> {
                Failure(STAGE_RECORDING, REASON_PERMISSION_DENIED)
            }

            REASON_NETWORK_UNAVAILABLE -> {
                Failure(STAGE_CONNECTION, REASON_NETWORK_UNAVAILABLE)
            }

            else -> Failure(STAGE_CLIENT, REASON_INTERNAL_ERROR)
        }
        reportEnd(elapsedRealtime(), OUTCOME_FAILURE, failure)
    }

    fun onError(error: Throwable) {
        reportEnd(elapsedRealtime(), OUTCOME_FAILURE, failureFor(error))
    }

    fun onAttemptOutcome(outcome: String, failureReason: String = "") {
        // A recording-related failure reason takes precedence over the outcome and is reported as
        // excluded, whatever the outcome string says.
        val recordingFailure = when (failureReason) {
            REASON_RECORDING_TOO_SHORT -> {
                Failure(STAGE_RECORDING, REASON_RECORDING_TOO_SHORT)
            }

            REASON_NO_VALID_VOICE -> {
                Failure(STAGE_RECORDING, REASON_NO_VALID_VOICE)
            }

            else -> null
        }
        if (recordingFailure != null) {
            reportEnd(elapsedRealtime(), OUTCOME_EXCLUDED, recordingFailure)
            return
        }

        // "fill_input", "auto_send" and unknown outcome strings emit nothing, so the end event for
        // those attempts has to come from another callback.
        when (outcome) {
            "fill_input",
            "auto_send",
            -> Unit

            "empty_text" -> reportEnd(
                elapsedRealtime(),
                OUTCOME_FAILURE,
                Failure(STAGE_RECOGNITION, REASON_EMPTY_FINAL),
            )

            "cancel" -> reportEnd(
                elapsedRealtime(),
                OUTCOME_EXCLUDED,
                Failure(STAGE_CLIENT, REASON_USER_CANCEL),
            )

            "start_failed" -> onStartFailure()

            "error" -> reportEnd(
                elapsedRealtime(),
                OUTCOME_FAILURE,
                Failure(STAGE_CLIENT, REASON_INTERNAL_ERROR),
            )
        }
    }

    // The default argument is evaluated at each call, so callers without a timestamp get the
    // current clock reading.
    private fun markFirstText(now: Long = elapsedRealtime()) {
        firstTextElapsedMs.compareAndSet(MISSING_TIMESTAMP, now)
    }

    private fun reportEnd(now: Long, outcome: String, failure: Failure) {
        // Whichever terminal callback arrives first decides the outcome. For example, after
        // onStop(true) has reported user_cancel, a following onFinalText emits nothing. The end
        // event can be emitted even if no start event was.
        if (!endReported.compareAndSet(false, true)) return

        val recordingReadyMs = recordingReadyElapsedMs.get()
        val firstVoiceVolumeMs = firstVoiceVolumeElapsedMs.get()
        val firstTextMs = firstTextElapsedMs.get()
        val stopMs = stopElapsedMs.get()

        // Example: with attempt start 1000, recording ready 1300, first voice 1500, first text
        // 2100, stop 4000 and now 4600, the fields are start_total 300, first_voice_volume 500,
        // first_audio_to_first_text 600, first_recognized_text 1100, release_to_final 600, total
        // 3600 and recording_duration 3000.
        emit(
            EVENT_ATTEMPT_END,
            commonFields() + linkedMapOf(
                "transcription_outcome" to outcome,
                "failure_stage" to failure.stage,
                "failure_reason" to failure.reason,
                "route_ms" to routeMs.get(),
                "credential_wait_ms" to credentialWaitMs.get(),
                "engine_init_ms" to engineInitMs.get(),
                "connect_ms" to connectMs.get(),
                "handshake_ms" to handshakeMs.get(),
                "start_total_ms" to elapsedBetween(
                    start = attemptStartElapsedMs,
                    end = recordingReadyMs,
                ),
                "first_voice_volume_ms" to elapsedBetween(
                    start = attemptStartElapsedMs,
                    end = firstVoiceVolumeMs,
                ),
                "first_audio_to_first_text_ms" to elapsedBetween(
                    start = firstVoiceVolumeMs,
                    end = firstTextMs,
                ),
                "first_recognized_text_ms" to elapsedBetween(
                    start = attemptStartElapsedMs,
                    end = firstTextMs,
                ),
                "release_to_final_ms" to elapsedBetween(start = stopMs, end = now),
                "total_duration_ms" to elapsedBetween(
                    start = attemptStartElapsedMs,
                    end = now,
                ),
                "recording_duration_ms" to elapsedBetween(
                    start = attemptStartElapsedMs,
                    end = stopMs,
                ),
            ),
        )
    }

    private fun commonFields(): Map<String, Any?> {
        return linkedMapOf(
            "metric_version" to METRIC_VERSION,
            "attempt_id" to attemptId,
            "effective_provider" to provider.name.lowercase(Locale.ROOT),
        )
    }

    private fun emit(event: String, fields: Map<String, Any?>) {
        // runCatching swallows any exception from the reporter so metrics never break the caller.
        // Because the guard flag is already set, a failed end event is not retried.
        runCatching { reportEvent(event, fields) }
    }

    private fun elapsedBetween(start: Long, end: Long): Long {
        // If either side is missing, the result is -1. A negative gap is clamped, so first text
        // recorded before the first loud volume yields 0.
        if (start == MISSING_TIMESTAMP || end == MISSING_TIMESTAMP) return MISSING_DURATION_MS
        return (end - start).coerceAtLeast(0L)
    }

    // Compare-and-set loop so concurrent reports for the same stage are not lost.
    private fun AtomicLong.accumulateDuration(durationMs: Long) {
        val delta = durationMs.coerceAtLeast(0L)
        while (true) {
            val current = get()
            // The first report replaces the -1 sentinel, even with 0, which separates a reported
            // zero from a stage that was never reported.
            val updated = if (current == MISSING_DURATION_MS) {
                delta
            } else if (delta > Long.MAX_VALUE - current) {
                Long.MAX_VALUE
            } else {
                current + delta
            }
            if (compareAndSet(current, updated)) return
        }
    }

    private fun failureFor(error: Throwable): Failure {
        return when (error) {
            is DoubaoTranscriptionException -> when (error.reason) {
                DoubaoTranscriptionFailureReason.CREDENTIAL -> {
                    Failure(STAGE_CREDENTIAL, REASON_CREDENTIAL_UNAVAILABLE)
                }

                DoubaoTranscriptionFailureReason.AUTHENTICATION -> {
                    Failure(STAGE_AUTHENTICATION, REASON_AUTH_REJECTED)
                }

                DoubaoTranscriptionFailureReason.CONNECTION -> {
                    Failure(STAGE_CONNECTION, REASON_WEBSOCKET_FAILED)
                }

                DoubaoTranscriptionFailureReason.AUDIO,
                DoubaoTranscriptionFailureReason.PREBUFFER_OVERFLOW,
                -> Failure(STAGE_RECORDING, REASON_CAPTURE_FAILED)

                DoubaoTranscriptionFailureReason.SEND -> {
                    Failure(STAGE_TRANSPORT, REASON_AUDIO_SEND_FAILED)
                }

                DoubaoTranscriptionFailureReason.PROTOCOL -> {
                    Failure(STAGE_RECOGNITION, REASON_INVALID_PAYLOAD)
                }

                DoubaoTranscriptionFailureReason.SERVER -> {
                    Failure(STAGE_RECOGNITION, REASON_SERVER_ERROR)
                }

                DoubaoTranscriptionFailureReason.FINAL_TIMEOUT -> {
                    Failure(STAGE_FINALIZATION, REASON_FINAL_TIMEOUT)
                }
            }

            is VoiceTranscriptionDisabledException -> {
                Failure(STAGE_ROUTING, REASON_PROVIDER_DISABLED)
            }

            is SecurityException -> Failure(STAGE_RECORDING, REASON_PERMISSION_DENIED)
            else -> Failure(STAGE_CLIENT, REASON_INTERNAL_ERROR)
        }
    }

    // A stage and reason pair written into the end event's failure fields.
    private data class Failure(
        val stage: String,
        val reason: String,
    ) {
        companion object {
            /**
             * Used for success, so successful end events carry empty failure stage and reason
             * strings.
             */
            val NONE = Failure(stage = "", reason = "")
        }
    }

    companion object {
        const val EVENT_ATTEMPT_START = "voice_transcription_attempt_start"
        const val EVENT_ATTEMPT_END = "voice_transcription_attempt_end"

        private const val METRIC_VERSION = 2
        /**
         * The timestamp sentinel differs from the duration sentinel. Durations are clamped to zero
         * or more, so -1 is never a real duration.
         */
        private const val MISSING_TIMESTAMP = Long.MIN_VALUE
        private const val MISSING_DURATION_MS = -1L
        private const val FIRST_VOICE_VOLUME_THRESHOLD = 0.050980393f

        private const val OUTCOME_SUCCESS = "success"
        private const val OUTCOME_FAILURE = "failure"
        private const val OUTCOME_EXCLUDED = "excluded"

        private const val STAGE_ROUTING = "routing"
        private const val STAGE_CREDENTIAL = "credential"
        private const val STAGE_CLIENT = "client"
        private const val STAGE_RECORDING = "recording"
        private const val STAGE_INITIALIZATION = "initialization"
        private const val STAGE_CONNECTION = "connection"
        private const val STAGE_TRANSPORT = "transport"
        private const val STAGE_AUTHENTICATION = "authentication"
        private const val STAGE_RECOGNITION = "recognition"
        private const val STAGE_FINALIZATION = "finalization"

        private const val REASON_PROVIDER_DISABLED = "provider_disabled"
        private const val REASON_CREDENTIAL_UNAVAILABLE = "credential_unavailable"
        private const val REASON_PERMISSION_DENIED = "permission_denied"
        private const val REASON_PERMISSION_NOT_GRANTED = "permission_not_granted"
        private const val REASON_CAPTURE_FAILED = "capture_failed"
        private const val REASON_NETWORK_UNAVAILABLE = "network_unavailable"
        private const val REASON_ENGINE_INIT_FAILED = "engine_init_failed"
        private const val REASON_WEBSOCKET_FAILED = "websocket_failed"
        private const val REASON_AUTH_REJECTED = "auth_rejected"
        private const val REASON_AUDIO_SEND_FAILED = "audio_send_failed"
        private const val REASON_INVALID_PAYLOAD = "invalid_payload"
        private const val REASON_SERVER_ERROR = "server_error"
        private const val REASON_FINAL_TIMEOUT = "final_timeout"
        private const val REASON_RECORDING_TOO_SHORT = "recording_too_short"
        private const val REASON_NO_VALID_VOICE = "no_valid_voice"
        private const val REASON_EMPTY_FINAL = "empty_final"
        private const val REASON_USER_CANCEL = "user_cancel"
        private const val REASON_LIFECYCLE_RELEASE = "lifecycle_release"
        private const val REASON_INTERNAL_ERROR = "internal_error"
    }
}

/**
 * Returns milliseconds from a monotonic clock.
 */
fun voiceTranscriptionElapsedRealtime(): Long {
    return try {
        SystemClock.elapsedRealtime()
    } catch (e: RuntimeException) {
        // If SystemClock throws a RuntimeException, System.nanoTime in milliseconds is used. Its
        // base differs from elapsedRealtime, so readings from the two sources cannot be compared.
        System.nanoTime() / 1_000_000L
    }
}

fun reportVoiceTranscriptionMetric(event: String, fields: Map<String, Any?>) {
    // Copies each field into a new JSONObject and hands it to IApplog.reportEvent under the event
    // name.
    IApplog.reportEvent(
        event,
        JSONObject().apply {
            fields.forEach { (key, value) -> put(key, value) }
        },
    )
}
