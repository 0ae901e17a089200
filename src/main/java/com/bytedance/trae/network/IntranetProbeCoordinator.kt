package com.bytedance.trae.network

import com.bytedance.trae.utils.logger.FLogger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Single-flight wrapper around a reachability probe.
 *
 * Multiple callers asking simultaneously collapse into one underlying
 * probe awaiter; results from the previous call remain visible through
 * [reachability] even after the probe completes.
 *
 * Generation gating and in-flight entry management protect against two
 * specific races:
 *
 *  - **Stale-write after `reset`**: [generation] increments on
 *    [reset]; every completing probe compares its captured
 *    generation to the current value and only writes the StateFlow if
 *    they match. A `reset()` during a still-in-flight probe therefore
 *    cannot leave the StateFlow stuck at the pre-reset value.
 *  - **Cancelled-deferred reuse**: each in-flight entry is tagged
 *    with the generation in which it was created. [check] only
 *    coalesces onto an active entry whose generation matches the
 *    current generation; otherwise it replaces the entry with a
 *    fresh probe.
 */
public class IntranetProbeCoordinator(
    private val scope: CoroutineScope,
    private val isApplicable: () -> Boolean,
    private val probe: suspend () -> Boolean,
) {
    private val _reachability = MutableStateFlow(IntranetReachability.Unknown)
    public val reachability: StateFlow<IntranetReachability> = _reachability.asStateFlow()

    private val inFlightMutex = Mutex()

    private data class InFlightProbe(
        val generation: Long,
        val deferred: Deferred<Boolean>,
    )
    /**
     * Read and written only while holding inFlightMutex.
     */
    private var inFlight: InFlightProbe? = null

    private val generation = AtomicLong(0L)

    public suspend fun check(source: String): Boolean {
        if (!isApplicable()) {
            reset()
            // When probing does not apply, the state is cleared to Unknown and callers are told
            // the intranet is reachable.
            return true
        }

        // Read the generation token and create-or-reuse an in-flight
        // probe under the same mutex. After `reset()` bumps the generation,
        // any in-flight probe with the pre-reset token becomes stale and
        // will not write to the StateFlow on completion.
        val deferred =
            inFlightMutex.withLock {
                val capturedGeneration = generation.get()
                val existing = inFlight
                val coalesce =
                    existing?.takeIf {
                        // A finished entry, or one created before the last reset, is never reused;
                        // a fresh probe replaces it.
                        it.generation == capturedGeneration && it.deferred.isActive
                    }
                coalesce?.deferred ?: scope.async {
                    val reachable =
                        try {
                            probe()
                        } catch (_: Throwable) {
                            // Any exception thrown by the probe counts as unreachable.
                            false
                        }
                    // Stale or no longer applicable probes report `true`.
                    if (generation.get() == capturedGeneration) {
                        // Applicability is checked again because it can change while the probe
                        // runs; if it no longer applies, the state becomes Unknown.
                        if (isApplicable()) {
                            _reachability.value =
                                if (reachable) IntranetReachability.Reachable else IntranetReachability.Unreachable
                            FLogger.i(TAG, "probe source=$source reachable=$reachable")
                            reachable
                        } else {
                            _reachability.value = IntranetReachability.Unknown
                            true
                        }
                    } else {
                        true
                    }
                }.also {
                    val newEntry = InFlightProbe(capturedGeneration, it)
                    inFlight = newEntry
                    // Drain the entry whenever the deferred completes so
                    // the next caller starts a fresh probe rather than
                    // coalescing onto a finished run. Cleanup runs in the
                    // coordinator scope.
                    it.invokeOnCompletion {
                        // The completion handler cannot suspend, so taking the mutex happens in a
                        // launched coroutine.
                        scope.launch {
                            inFlightMutex.withLock {
                                // Only clear if we haven't already been replaced.
                                if (inFlight == newEntry) inFlight = null
                            }
                        }
                    }
                }
            }
        // Await the probe result outside the lock.
        return deferred.await()
    }

    public fun reset() {
        // Bumped before the state is cleared so any probe still running from the older generation
        // skips its write.
        generation.incrementAndGet()
        _reachability.value = IntranetReachability.Unknown
    }

    private companion object {
        private const val TAG = "IntranetConnectivity"
    }
}
