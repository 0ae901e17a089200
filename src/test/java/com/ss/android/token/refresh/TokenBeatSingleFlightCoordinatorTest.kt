/*
 * Tests TokenBeatSingleFlightCoordinator without a network. The starter only keeps the callback it
 * receives and counts starts, and the test finishes each refresh by calling that callback itself.
 * The first test expects three concurrent waiters to share one start and one result, and a later
 * call to start a fresh refresh. The other tests cover a waiter's timeout, a starter that returns
 * false, and a refresh that never answers.
 */
package com.ss.android.token.refresh

import com.bytedance.sdk.account.api.response.UpdateTokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class TokenBeatSingleFlightCoordinatorTest {
    private val coordinator = TokenBeatSingleFlightCoordinator()
    private val starts = AtomicInteger()
    private val callback = AtomicReference<TokenBeatSingleFlightCoordinator.RefreshCallback>()
    /**
     * Returning true tells the coordinator the refresh began. callback holds only the latest
     * callback, so each new start overwrites it.
     */
    private val starter = TokenBeatSingleFlightCoordinator.RefreshStarter { callback.set(it); starts.incrementAndGet(); true }

    @Test
    fun waitersShareOneRefreshAndTheNextCallStartsAnother() {
        val pool = Executors.newFixedThreadPool(3)
        val waiting = (1..3).map { pool.submit<TokenRefreshResult> { coordinator.awaitOrStartRefresh(5_000, starter) } }
        val deadline = System.currentTimeMillis() + 5_000
        // Waits at most 5 s until all three callers are registered and the single start has run,
        // so the success below reaches every waiter.
        while ((coordinator.activeWaiterCount < 3 || starts.get() < 1) && System.currentTimeMillis() < deadline) Thread.sleep(10)
        val beat = UpdateTokenResponse().apply { success = true }
        callback.get().onSuccess(beat)
        waiting.map { it.get(5, TimeUnit.SECONDS) }.forEach {
            assertEquals(TokenRefreshResult.Status.SUCCESS, it.status)
            assertSame(beat, it.response)
            // A queueSize of 3 means every result reports the three waiters that shared the
            // refresh.
            assertEquals(3, it.queueSize)
        }
        assertEquals(1, starts.get())
        pool.shutdown()

        // The beat above is over: the next caller starts a new one, which fails with the passport's error.
        val failed = Executors.newSingleThreadExecutor().submit<TokenRefreshResult> { coordinator.awaitOrStartRefresh(5_000, starter) }
        // A second start shows the first refresh was released, and callback now holds the new
        // refresh's callback.
        while (starts.get() < 2) Thread.sleep(10)
        callback.get().onFailure(UpdateTokenResponse().apply { errorName = "session_expired"; logId = "log-2" }, 1105)
        with(failed.get(5, TimeUnit.SECONDS)) {
            assertEquals(TokenRefreshResult.Status.FAILURE, status)
            assertEquals(1105, errorCode)
            assertEquals("session_expired", errorName)
            assertEquals("log-2", logId)
        }
    }

    @Test
    fun aWaiterGivesUpAtItsTimeoutAndAStarterThatCannotStartAnswersUnavailable() {
        assertEquals(TokenRefreshResult.Status.TIMEOUT, coordinator.awaitOrStartRefresh(50, starter).status)
        coordinator.notifyTokenChanged()
        // The lambda is the starter, and returning false means no refresh could begin.
        val refused = coordinator.awaitOrStartRefresh(1_000) { false }
        assertEquals(TokenRefreshResult.Status.UNAVAILABLE, refused.status)
        assertEquals(TokenRefreshResult.UNAVAILABLE_START_FAILED, refused.errorName)
    }

    @Test
    fun aRefreshThatNeverAnswersIsLeftAtTheTimeoutSoTheNextCallStartsAnother() {
        // Each 50 ms wait times out with no callback, and the second call still counts a new
        // start, so a timed-out refresh does not stay in flight.
        assertEquals(TokenRefreshResult.Status.TIMEOUT, coordinator.awaitOrStartRefresh(50, starter).status)
        assertEquals(TokenRefreshResult.Status.TIMEOUT, coordinator.awaitOrStartRefresh(50, starter).status)
        assertEquals(2, starts.get())
    }
}
