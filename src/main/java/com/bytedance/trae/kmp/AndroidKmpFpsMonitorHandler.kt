/*
 * Measures frame rate for named scenes with the APM FpsTracer, keeping at most one active session
 * per scene name between a start and a stop call. Starting a scene creates a session with a fresh
 * id if none is active, records the start time and starts the tracer. Stopping a scene removes its
 * session, computes the duration and stops the tracer. When AppHost.isDebug() is true at session
 * creation, the session also logs its start, its stop and the tracer's FPS, dropped-frame, hitch
 * and block-time results under one tag, each prefixed with the scene and session id.
 */
package com.bytedance.trae.kmp

import android.os.SystemClock
import android.util.Log
import com.bytedance.apm.trace.fps.FpsTracer
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.kmp.performance.KmpFpsMonitorHandler
import java.util.concurrent.atomic.AtomicLong

internal class AndroidKmpFpsMonitorHandler : KmpFpsMonitorHandler {
    /**
     * Keyed by scene name; an entry lives from the first start until the matching stop.
     */
    private val sessions = mutableMapOf<String, ActiveFpsScene>()
    /**
     * Incremented before use, so the first session id is 1; the ids tell repeated runs of the same
     * scene apart in the log.
     */
    private val nextSessionId = AtomicLong(0)

    override fun startFpsScene(scene: String) {
        // A second start for a scene that is already active reuses its session and calls start
        // again. This resets the start time, and so the measured duration.
        val session = sessions.getOrPut(scene) {
            ActiveFpsScene(
                scene = scene,
                sessionId = nextSessionId.incrementAndGet(),
                diagnosticsEnabled = AppHost.isDebug(),
            )
        }
        session.start()
    }

    override fun stopFpsScene(scene: String) {
        // Stopping a scene that is not active does nothing. After a stop, the next start creates a
        // new session with a new id.
        val session = sessions.remove(scene) ?: return
        session.stop()
    }

    private companion object {
        private const val FPS_DIAGNOSTICS_TAG = "TraeFpsDiagnostics"

        private class ActiveFpsScene(
            private val scene: String,
            private val sessionId: Long,
            private val diagnosticsEnabled: Boolean,
        ) {
            private val tracer = FpsTracer(scene, false)
            private var startedAtMs: Long = 0L
            /**
             * Stays at -1 until stop runs, so an FPS result logged before stop shows
             * duration_ms=-1.
             */
            private var durationMs: Long = -1L

            init {
                // Callbacks are registered only when diagnostics are on; otherwise the tracer runs
                // without them.
                if (diagnosticsEnabled) {
                    tracer.setIFPSCallBack { fps ->
                        log("result fps=$fps duration_ms=$durationMs")
                    }
                    tracer.setDropFrameCallback { distribution ->
                        log("drop distribution=$distribution")
                    }
                    tracer.setHtrFrameCallback { distribution, estimatedDuration ->
                        log(
                            "hitch " +
                                "estimated_duration_ms=$estimatedDuration " +
                                "distribution=$distribution",
                        )
                    }
                    tracer.setIBlockTimeCallBack { totalBlockTime, count ->
                        log("block total_ms=$totalBlockTime count=$count")
                    }
                }
            }

            fun start() {
                startedAtMs = SystemClock.elapsedRealtime()
                log("start")
                tracer.start()
            }

            fun stop() {
                // elapsedRealtime is monotonic, so a start at 10000 ms and a stop at 12500 ms give
                // a durationMs of 2500.
                durationMs = SystemClock.elapsedRealtime() - startedAtMs
                log("stop duration_ms=$durationMs result_callback=pending_if_sampled")
                tracer.stop()
            }

            private fun log(message: String) {
                if (!diagnosticsEnabled) return
                Log.i(
                    FPS_DIAGNOSTICS_TAG,
                    "scene=$scene session=$sessionId $message",
                )
            }
        }
    }
}
