/*
 * Keeps at most one transcription session at a time, together with a diagnostics tracker and an
 * attempt-metrics tracker that live and die alongside it. start releases any previous set, builds
 * a session through the provider resolver and passes the session a wrapped listener. Each wrapped
 * callback checks a generation counter, then feeds metrics, diagnostics and the caller's listener
 * in that order. stop and reportAttemptOutcome forward to whatever set is current. release and
 * failed starts bump the generation, so late callbacks from an old session are dropped.
 */
package com.bytedance.trae.conversation.voice

import java.util.concurrent.atomic.AtomicLong

internal class VoiceTranscriptionController(
    private val providerResolver: VoiceTranscriptionProviderResolver = VoiceTranscriptionProviderResolver(),
    private val diagnosticsFactory: VoiceTranscriptionDiagnosticsFactory = VoiceTranscriptionDiagnosticsFactory { provider ->
        VoiceTranscriptionDiagnostics(provider)
    },
    private val elapsedRealtime: () -> Long = ::voiceTranscriptionElapsedRealtime,
    private val attemptMetricsFactory: VoiceTranscriptionAttemptMetricsFactory = VoiceTranscriptionAttemptMetricsFactory { provider, startedAtMillis ->
        VoiceTranscriptionAttemptMetricsTracker(
            provider = provider,
            attemptStartElapsedMs = startedAtMillis,
            elapsedRealtime = elapsedRealtime,
        )
    },
) {
    // These three fields are always assigned together and cleared together, so either all describe
    // one session or all are null.
    private var currentSession: VoiceTranscriptionSession? = null
    private var currentDiagnostics: VoiceTranscriptionDiagnostics? = null
    private var currentAttemptMetrics: VoiceTranscriptionAttemptMetricsTracker? = null

    // Bumped whenever a session is replaced or released so callbacks from stale sessions are dropped.
    private val callbackGeneration = AtomicLong(0L)

    val isRunning: Boolean
        get() = currentSession?.isRunning == true

    // Records an attempt that failed before any session existed, and does nothing while a session
    // runs. The tracker is never stored, so later stop or outcome calls do not reach it.
    fun reportPreflightFailure(failureReason: String) {
        if (isRunning) return
        runCatching {
            val attemptStartedAtMillis = elapsedRealtime()
            // runCatching is inline, so this return exits the whole method when no provider is
            // selected, and no metrics are reported.
            val provider = providerResolver.selectedProviderOrNull() ?: return
            val preflightStartedAtMillis = elapsedRealtime()
            // preflightMillis is the time spent resolving the provider, e.g. a clock reading 1000
            // then 1012 gives 12; coerceAtLeast turns a backwards clock into 0.
            val preflightMillis = (preflightStartedAtMillis - attemptStartedAtMillis).coerceAtLeast(0L)
            val attemptMetrics = attemptMetricsFactory.create(provider, attemptStartedAtMillis)
            attemptMetrics.reportStart(preflightMillis)
            attemptMetrics.onPreflightFailure(failureReason)
        }
    }

    fun start(listener: VoiceTranscriptionListener) {
        // A second start while running is ignored rather than restarting the session.
        if (currentSession?.isRunning == true) return
        val previousSession = currentSession
        val previousDiagnostics = currentDiagnostics
        val previousAttemptMetrics = currentAttemptMetrics
        // State is cleared and the generation bumped before the old session is released, so
        // anything it reports during release fails isCurrent.
        currentSession = null
        currentDiagnostics = null
        currentAttemptMetrics = null
        val sessionGeneration = callbackGeneration.incrementAndGet()
        // Errors from releasing the old session are swallowed, so a broken old session cannot
        // block the new start.
        previousAttemptMetrics?.onRelease()
        if (previousSession != null) {
            try {
                previousSession.release()
            } catch (releaseError: Exception) {
            }
        }
        previousDiagnostics?.onRelease()
        val preflightStartedAtMillis = elapsedRealtime()
        val session = try {
            providerResolver.createSession()
        } catch (error: VoiceTranscriptionDisabledException) {
            listener.onError(error)
            return
        }
        // Preflight covers session creation only, and the attempt clock starts after it, e.g.
        // creation from 200 to 260 gives preflight 60 and an attempt start of at least 260.
        val preflightMillis = (elapsedRealtime() - preflightStartedAtMillis).coerceAtLeast(0L)
        val attemptStartedAtMillis = elapsedRealtime()
        val diagnostics = diagnosticsFactory.create(session.provider)
        val attemptMetrics = attemptMetricsFactory.create(session.provider, attemptStartedAtMillis)
        currentSession = session
        currentDiagnostics = diagnostics
        currentAttemptMetrics = attemptMetrics
        // If the stage listener cannot be attached, metrics simply get no stage durations.
        runCatching {
            session.setInternalStageListener(attemptMetrics::onInternalStageDuration)
        }
        attemptMetrics.reportStart(preflightMillis)
        diagnostics.onStart()
        try {
            session.start(
                guardListener(
                    sessionGeneration = sessionGeneration,
                    diagnostics = diagnostics,
                    attemptMetrics = attemptMetrics,
                    listener = listener,
                ),
            )
        } catch (error: Throwable) {
            // On a synchronous start failure, the controller returns to the empty state and
            // invalidates callbacks the session already sent. A release error is attached as
            // suppressed, and the original error is rethrown.
            currentSession = null
            currentDiagnostics = null
            currentAttemptMetrics = null
            callbackGeneration.incrementAndGet()
            diagnostics.onError(error)
            attemptMetrics.onStartFailure()
            try {
                session.release()
            } catch (releaseError: Throwable) {
                error.addSuppressed(releaseError)
            }
            diagnostics.onRelease()
            throw error
        }
    }

    // stop keeps the session current, so callbacks that follow, such as final text, still pass the
    // generation check. It does nothing when no session exists.
    fun stop(ignoreFinalText: Boolean = false) {
        currentAttemptMetrics?.onStop(ignoreFinalText)
        currentDiagnostics?.onStop(ignoreFinalText)
        currentSession?.stop(ignoreFinalText)
    }

    fun reportAttemptOutcome(
        outcome: String,
        inputStateWhenFinal: String = "unknown",
        failureReason: String = "",
    ) {
        currentAttemptMetrics?.onAttemptOutcome(outcome, failureReason)
        currentDiagnostics?.onOutcome(outcome, inputStateWhenFinal, failureReason)
        currentSession?.reportAttemptOutcome(outcome, inputStateWhenFinal, failureReason)
    }

    // Release order matches start: metrics, then session, then diagnostics. A second call only
    // bumps the generation again.
    fun release() {
        val session = currentSession
        val diagnostics = currentDiagnostics
        val attemptMetrics = currentAttemptMetrics
        currentSession = null
        currentDiagnostics = null
        currentAttemptMetrics = null
        callbackGeneration.incrementAndGet()
        attemptMetrics?.onRelease()
        if (session != null) {
            try {
                session.release()
            } catch (releaseError: Exception) {
            }
        }
        diagnostics?.onRelease()
    }

    // Metrics are told only whether recognized or final text is non-blank, while diagnostics and
    // the listener get the text itself.
    private fun guardListener(
        sessionGeneration: Long,
        diagnostics: VoiceTranscriptionDiagnostics,
        attemptMetrics: VoiceTranscriptionAttemptMetricsTracker,
        listener: VoiceTranscriptionListener,
    ): VoiceTranscriptionListener = object : VoiceTranscriptionListener {
        override fun onStatus(status: VoiceTranscriptionStatus) {
            if (!isCurrent(sessionGeneration)) return
            attemptMetrics.onStatus(status)
            diagnostics.onStatus(status)
            listener.onStatus(status)
        }

        override fun onRecognizedText(text: String) {
            if (!isCurrent(sessionGeneration)) return
            attemptMetrics.onRecognizedText(text.isNotBlank())
            diagnostics.onRecognizedText(text)
            listener.onRecognizedText(text)
        }

        override fun onFinalText(text: String) {
            if (!isCurrent(sessionGeneration)) return
            attemptMetrics.onFinalText(text.isNotBlank())
            diagnostics.onFinalText(text)
            listener.onFinalText(text)
        }

        override fun onError(error: Throwable) {
            if (!isCurrent(sessionGeneration)) return
            attemptMetrics.onError(error)
            diagnostics.onError(error)
            listener.onError(error)
        }

        override fun onLocalAudioVolume(volume: Float) {
            if (!isCurrent(sessionGeneration)) return
            attemptMetrics.onAudioVolume(volume)
            // Diagnostics are told only that a volume sample arrived, not its value.
            diagnostics.onAudioVolume()
            listener.onLocalAudioVolume(volume)
        }
    }

    // A listener built at generation 3 stops passing once release or a new start moves the counter
    // to 4 or higher.
    private fun isCurrent(sessionGeneration: Long): Boolean {
        return callbackGeneration.get() == sessionGeneration
    }
}
