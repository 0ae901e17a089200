/*
 * Lets many callers share one in-flight token refresh. Under the shared lock, the first caller of
 * awaitOrStartRefresh or startOrJoinRefresh creates the ActiveRefresh and calls the
 * RefreshStarter. Later callers attach to the same object: blocking threads wait on its monitor,
 * and asynchronous callers add a listener. publish stores only the first result, wakes blocked
 * threads, detaches the refresh so the next call starts a new one, and then runs listeners outside
 * both locks. notifyTokenChanged ends an active refresh early with an invalidated result, and a
 * blocked caller whose deadline passes also detaches it.
 */
package com.ss.android.token.refresh;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.account.api.response.UpdateTokenResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates a single active beat token refresh shared by concurrent callers.
 */
public class TokenBeatSingleFlightCoordinator {

    /**
     * Begins the real refresh; returning false, or throwing, makes the coordinator publish an
     * unavailable result itself.
     */
    public interface RefreshStarter {
        boolean start(@NonNull RefreshCallback callback);
    }

    /**
     * The two short forms forward to the fuller ones, so an implementation only needs to override
     * onSuccess(UpdateTokenResponse) and onFailure(UpdateTokenResponse, int); the coordinator's
     * own callbacks override all four so each path publishes directly.
     */
    public interface RefreshCallback {
        default void onSuccess() {
            onSuccess(null);
        }

        default void onSuccess(@Nullable UpdateTokenResponse response) {
        }

        default void onFailure(int errorCode, @Nullable String errorName,
                               @Nullable String logId) {
            onFailure(null, errorCode);
        }

        default void onFailure(@Nullable UpdateTokenResponse response, int requestErrorCode) {
        }
    }

    public interface RefreshListener {
        void onComplete(@NonNull TokenRefreshResult result);
    }

    /**
     * Guards activeRefresh only; each ActiveRefresh's own monitor guards its result, listeners and
     * counters.
     */
    private final Object lock = new Object();
    /**
     * Null when no refresh is in flight; publish and a timed-out waiter reset it through
     * clearActiveLocked.
     */
    private ActiveRefresh activeRefresh;

    /**
     * Waits for an existing refresh or starts a new one, then the current caller waits up to
     * timeoutMs for the result.
     */
    @NonNull
    public TokenRefreshResult awaitOrStartRefresh(long timeoutMs, @NonNull RefreshStarter starter) {
        long deadlineNanos = deadlineNanos(timeoutMs);
        long startedAt = System.nanoTime();
        ActiveRefresh refresh;
        boolean starterOwner = false;
        synchronized (lock) {
            if (activeRefresh == null) {
                activeRefresh = new ActiveRefresh();
                starterOwner = true;
            }
            refresh = activeRefresh;
        }
        // The waiter is counted before the starter runs, so the owner itself shows up in
        // maxWaiterCount even if the refresh completes synchronously.
        registerWaiter(refresh);
        if (starterOwner) {
            boolean started = false;
            // Default reason when start returns false; it is replaced when start throws.
            String errorName = TokenRefreshResult.UNAVAILABLE_START_FAILED;
            try {
                started = starter.start(new RefreshCallback() {
                    @Override
                    public void onSuccess() {
                        publish(refresh, TokenRefreshResult.success());
                    }

                    @Override
                    public void onSuccess(@Nullable UpdateTokenResponse response) {
                        publish(refresh, TokenRefreshResult.success(response));
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorName,
                                          @Nullable String logId) {
                        publish(refresh, TokenRefreshResult.failure(errorCode, errorName, logId));
                    }

                    @Override
                    public void onFailure(@Nullable UpdateTokenResponse response,
                                          int requestErrorCode) {
                        publish(refresh, TokenRefreshResult.failure(response, requestErrorCode));
                    }
                });
            } catch (Exception ignore) {
                started = false;
                errorName = TokenRefreshResult.UNAVAILABLE_STARTER_EXCEPTION;
            }
            // publish keeps only the first result, so if the starter already delivered a result
            // through the callback before returning false, this unavailable result is dropped.
            if (!started) {
                publish(refresh, TokenRefreshResult.unavailable(errorName));
            }
        }
        try {
            // Returns the stored result, or a timeout or interrupted result when none arrived.
            TokenRefreshResult result = awaitRegistered(refresh, deadlineNanos);
            boolean timedOut;
            synchronized (refresh) {
                // Rechecked under the refresh monitor, so a result that lands just after the wait
                // gave up means no detach is needed; an interrupt before the deadline also leaves
                // the refresh attached.
                timedOut = refresh.result == null && deadlineNanos - System.nanoTime() <= 0L;
            }
            if (timedOut) {
                // A refresh that produced no result in time is detached, so the next caller
                // starts a new one instead of joining it.
                clearActive(refresh);
            }
            // queueSize is the peak number of concurrent blocking waiters on this refresh, not the
            // count at return time.
            return result.withWaitInfo(refresh.getMaxWaiterCount(), elapsedMs(startedAt));
        } finally {
            // Runs on every exit path, so this caller's waiter count is always taken back.
            unregisterWaiter(refresh);
        }
    }

    /**
     * Registers a listener for the active refresh. The first caller starts the refresh; if a
     * refresh already exists, the listener joins it without changing its waiter count. When a
     * result is already present, the listener is called directly on the calling thread.
     *
     * @return always true.
     */
    public boolean startOrJoinRefresh(@NonNull RefreshStarter starter,
                                      @NonNull RefreshListener listener) {
        ActiveRefresh refresh;
        boolean starterOwner = false;
        synchronized (lock) {
            if (activeRefresh == null) {
                activeRefresh = new ActiveRefresh();
                starterOwner = true;
            }
            refresh = activeRefresh;
        }
        TokenRefreshResult existingResult = null;
        // A refresh whose result is set but which publish has not yet detached can still be picked
        // up here; the result is then handed to the listener at once instead of being queued.
        synchronized (refresh) {
            if (refresh.result != null) {
                existingResult = refresh.result;
            } else {
                refresh.listeners.add(listener);
            }
        }
        if (existingResult != null) {
            listener.onComplete(existingResult);
            return true;
        }
        if (starterOwner) {
            boolean started = false;
            String errorName = TokenRefreshResult.UNAVAILABLE_START_FAILED;
            try {
                // If the starter completes synchronously, publish runs on this thread and the
                // listener just added is called before start returns.
                started = starter.start(new RefreshCallback() {
                    @Override
                    public void onSuccess() {
                        publish(refresh, TokenRefreshResult.success());
                    }

                    @Override
                    public void onSuccess(@Nullable UpdateTokenResponse response) {
                        publish(refresh, TokenRefreshResult.success(response));
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorName,
                                          @Nullable String logId) {
                        publish(refresh, TokenRefreshResult.failure(errorCode, errorName, logId));
                    }

                    @Override
                    public void onFailure(@Nullable UpdateTokenResponse response,
                                          int requestErrorCode) {
                        publish(refresh, TokenRefreshResult.failure(response, requestErrorCode));
                    }
                });
            } catch (Exception ignore) {
                started = false;
                errorName = TokenRefreshResult.UNAVAILABLE_STARTER_EXCEPTION;
            }
            if (!started) {
                publish(refresh, TokenRefreshResult.unavailable(errorName));
            }
            return true;
        }
        return true;
    }

    /**
     * Marks an active refresh as invalidated after an account side token change.
     */
    public void notifyTokenChanged() {
        ActiveRefresh refresh;
        synchronized (lock) {
            refresh = activeRefresh;
        }
        // The invalidated result wins over any later callback result, which publish then ignores,
        // and it wakes all blocked waiters.
        if (refresh != null) {
            publish(refresh, TokenRefreshResult.invalidated());
        }
    }

    /**
     * Returns how many threads are currently waiting on the active refresh.
     */
    public int getActiveWaiterCount() {
        ActiveRefresh refresh;
        synchronized (lock) {
            refresh = activeRefresh;
        }
        // Counts only threads blocked in awaitOrStartRefresh; listeners from startOrJoinRefresh
        // are not included.
        return refresh == null ? 0 : refresh.getWaiterCount();
    }

    @NonNull
    private TokenRefreshResult awaitRegistered(@NonNull ActiveRefresh refresh,
                                               long deadlineNanos) {
        synchronized (refresh) {
            // Looping rechecks both the result and the deadline, which covers spurious wakeups.
            while (refresh.result == null) {
                long remainingNanos = deadlineNanos - System.nanoTime();
                if (remainingNanos <= 0L) {
                    return TokenRefreshResult.timeout();
                }
                try {
                    // Remaining time is rounded down to whole milliseconds but never below 1,
                    // since wait(0) would wait with no limit; for example 400000 ns left gives
                    // wait(1).
                    refresh.wait(Math.max(1L, TimeUnit.NANOSECONDS.toMillis(remainingNanos)));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return TokenRefreshResult.interrupted();
                }
            }
            return refresh.result;
        }
    }

    private void registerWaiter(@NonNull ActiveRefresh refresh) {
        synchronized (refresh) {
            refresh.waiterCount++;
            refresh.maxWaiterCount = Math.max(refresh.maxWaiterCount, refresh.waiterCount);
        }
    }

    private void unregisterWaiter(@NonNull ActiveRefresh refresh) {
        synchronized (refresh) {
            refresh.waiterCount--;
        }
    }

    private long deadlineNanos(long timeoutMs) {
        // Negative timeouts act as zero, so the deadline is now and the caller times out at once
        // unless a result is already stored.
        long safeTimeoutMs = Math.max(0L, timeoutMs);
        long timeoutNanos;
        // Millisecond values too large to express in nanoseconds are capped to Long.MAX_VALUE
        // nanoseconds.
        if (safeTimeoutMs > TimeUnit.NANOSECONDS.toMillis(Long.MAX_VALUE)) {
            timeoutNanos = Long.MAX_VALUE;
        } else {
            timeoutNanos = TimeUnit.MILLISECONDS.toNanos(safeTimeoutMs);
        }
        long now = System.nanoTime();
        long deadline = now + timeoutNanos;
        // If now plus the timeout wraps past Long.MAX_VALUE, the sum is smaller than now, and the
        // deadline is pinned to Long.MAX_VALUE instead.
        return deadline >= now ? deadline : Long.MAX_VALUE;
    }

    private long elapsedMs(long startedAt) {
        // Clamped at zero so a negative difference never reaches the reported wait time.
        return TimeUnit.NANOSECONDS.toMillis(Math.max(0L, System.nanoTime() - startedAt));
    }

    private void publish(@NonNull ActiveRefresh refresh, @NonNull TokenRefreshResult result) {
        List<RefreshListener> listenersToNotify;
        synchronized (refresh) {
            // The first result wins; later calls from a late callback, an unavailable fallback or
            // notifyTokenChanged return without effect.
            if (refresh.result != null) {
                return;
            }
            refresh.result = result;
            // Listeners are copied and cleared under the monitor, so each registered listener is
            // notified once.
            listenersToNotify = new ArrayList<>(refresh.listeners);
            refresh.listeners.clear();
            refresh.notifyAll();
        }
        // The refresh monitor is released before lock is taken, so this method never holds the two
        // together.
        synchronized (lock) {
            clearActiveLocked(refresh);
        }
        // Listeners run on the publishing thread, outside both locks, so a listener may call back
        // into the coordinator.
        for (RefreshListener listener : listenersToNotify) {
            listener.onComplete(result);
        }
    }

    private void clearActive(@NonNull ActiveRefresh refresh) {
        synchronized (lock) {
            clearActiveLocked(refresh);
        }
    }

    private void clearActiveLocked(@NonNull ActiveRefresh refresh) {
        // Identity check: a stale refresh, such as one detached after a timeout, must not clear a
        // newer refresh that replaced it. The caller must hold lock.
        if (activeRefresh == refresh) {
            activeRefresh = null;
        }
    }

    /**
     * Per-refresh state; its fields are read and written only under its own monitor.
     */
    private static class ActiveRefresh {
        private final List<RefreshListener> listeners = new ArrayList<>();
        private TokenRefreshResult result;
        private int waiterCount;
        private int maxWaiterCount;

        private int getWaiterCount() {
            synchronized (this) {
                return waiterCount;
            }
        }

        private int getMaxWaiterCount() {
            synchronized (this) {
                return maxWaiterCount;
            }
        }
    }
}
