/*
 * Immutable value describing a delayed retry by three counts: immediate retries, the current retry
 * and the retries remaining. Equality, hashing and toString use all three counts, and the
 * constructor derives a flag from the remaining count alone.
 */
package com.bytedance.badger.network;

public final class DelayedRetry extends RetryInfo {
    private final int immediateRetryCount;
    private final int currentRetryCount;
    private final int remainingRetryCount;
    private final boolean exhausted;

    public DelayedRetry(int immediateCount, int currentCount, int remainingCount) {
        super();
        this.immediateRetryCount = immediateCount;
        this.currentRetryCount = currentCount;
        this.remainingRetryCount = remainingCount;
        // A zero or negative remaining count sets the flag, e.g. remainingCount 0 gives true and 1
        // gives false.
        if (remainingCount <= 0) {
            this.exhausted = true;
        } else {
            this.exhausted = false;
        }
    }

    @Override
    public boolean shouldRetry() {
        // Returns the flag fixed at construction, so the result never changes for this instance.
        return this.exhausted;
    }

    public final int getCurrentRetryCount() {
        return this.currentRetryCount;
    }

    public final int getImmediateRetryCount() {
        return this.immediateRetryCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DelayedRetry)) {
            return false;
        }
        DelayedRetry other = (DelayedRetry) o;
        return this.immediateRetryCount == other.immediateRetryCount
                && this.currentRetryCount == other.currentRetryCount
                && this.remainingRetryCount == other.remainingRetryCount;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination in field order; for counts 1, 2, 3 it gives
        // (1*31+2)*31+3 = 1026.
        return (Integer.hashCode(this.immediateRetryCount) * 31 + Integer.hashCode(this.currentRetryCount)) * 31
                + Integer.hashCode(this.remainingRetryCount);
    }

    @Override
    public String toString() {
        return "DelayedRetry(immediateRetryCount=" + this.immediateRetryCount + ", currentRetryCount="
                + this.currentRetryCount + ", remainingRetryCount=" + this.remainingRetryCount + ")";
    }
}
