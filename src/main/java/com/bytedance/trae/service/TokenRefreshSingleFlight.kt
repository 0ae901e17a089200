/*
 * Lets concurrent callers share one asynchronous refresh. The first caller of await, when no
 * flight is current, becomes owner and starts the work, and later callers join that flight and
 * block on its latch. A flight's result is set once by compareAndSet, either by complete while the
 * flight is still current or by reset with session_changed, and then currentFlight is cleared so
 * the next await starts fresh. Each caller waits on its own up to timeoutMs. A timeout does not
 * end the flight, so new callers can still join it until it completes or is reset.
 */
package com.bytedance.trae.service

import com.bytedance.trae.network.TokenRefreshFailureAction
import com.bytedance.trae.network.TokenRefreshResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/** Collapses concurrent token refresh work for one logical owner session. */
internal class TokenRefreshSingleFlight(
    private val timeoutMs: Long,
) {
    internal enum class Role {
        OWNER,
        JOINED,
    }

    internal data class AwaitResult(
        val result: TokenRefreshResult,
        val role: Role,
        val durationMs: Long,
        val waiterCount: Int,
    )

    /**
     * The latch is released once, when the result is stored; waiterCount counts every caller, the
     * owner included.
     */
    private class Flight {
        val latch = CountDownLatch(1)
        val result = AtomicReference<TokenRefreshResult?>()
        val waiterCount = AtomicInteger(0)
    }

    private val lock = Any()
    /**
     * Read and written only under lock.
     */
    private var currentFlight: Flight? = null

    /**
     * start gets the completion callback and may call it at once or later from another thread; if
     * start throws, the flight completes with an "exception" failure.
     */
    fun await(start: ((TokenRefreshResult) -> Unit) -> Unit): AwaitResult {
        var role = Role.JOINED
        val flight = synchronized(lock) {
            currentFlight ?: Flight().also {
                currentFlight = it
                role = Role.OWNER
            }
        }
        // Incremented outside the lock, and read only at return time, so the reported count can
        // include callers that joined later.
        flight.waiterCount.incrementAndGet()
        val startedAt = System.currentTimeMillis()
        if (role == Role.OWNER) {
            try {
                start { result -> complete(flight, result) }
            } catch (throwable: Throwable) {
                complete(
                    flight,
                    TokenRefreshResult.Failure(
                        errorCode = "exception",
                        errorMessage = throwable.message,
                        action = TokenRefreshFailureAction.KEEP_SESSION,
                    ),
                )
            }
        }
        val completed = flight.latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        val result = if (completed) {
            // unknownResult guards the case where the latch opened with no stored result.
            flight.result.get() ?: unknownResult()
        } else {
            timeoutResult()
        }
        val durationMs = System.currentTimeMillis() - startedAt
        return AwaitResult(
            result = result,
            role = role,
            durationMs = durationMs,
            waiterCount = flight.waiterCount.get(),
        )
    }

    /**
     * If complete already stored a result in a race, this returns without a second countDown.
     */
    fun reset() {
        val toRelease = synchronized(lock) {
            val flight = currentFlight ?: return
            currentFlight = null
            if (!flight.result.compareAndSet(null, sessionChangedResult())) {
                return
            }
            flight
        }
        toRelease.latch.countDown()
    }

    private fun complete(owner: Flight, result: TokenRefreshResult) {
        val released = synchronized(lock) {
            // Stale completions are dropped: an owner callback arriving after reset finds
            // currentFlight null, or pointing to a newer flight, and returns.
            if (currentFlight !== owner) return
            if (!owner.result.compareAndSet(null, result)) return
            currentFlight = null
            owner
        }
        released.latch.countDown()
    }

    private fun timeoutResult(): TokenRefreshResult.Failure = TokenRefreshResult.Failure(
        errorCode = "timeout",
        errorMessage = "Token refresh timed out",
        action = TokenRefreshFailureAction.KEEP_SESSION,
    )

    private fun sessionChangedResult(): TokenRefreshResult.Failure = TokenRefreshResult.Failure(
        errorCode = "session_changed",
        errorMessage = "Login session changed during token refresh",
        action = TokenRefreshFailureAction.KEEP_SESSION,
    )

    private fun unknownResult(): TokenRefreshResult.Failure = TokenRefreshResult.Failure(
        errorCode = "unknown",
        errorMessage = "Token refresh completed without a result",
        action = TokenRefreshFailureAction.KEEP_SESSION,
    )
}
