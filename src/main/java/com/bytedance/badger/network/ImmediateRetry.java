/*
 * Immutable value for an immediate retry, holding the current and remaining retry counts plus a
 * flag derived from the remaining count; equality, hashing and toString use only the two counts,
 * which determine the flag.
 */
package com.bytedance.badger.network;

public final class ImmediateRetry extends RetryInfo {
    private final boolean exhausted;
    private final int currentRetryCount;
    private final int remainingRetryCount;

    public ImmediateRetry(int currentCount, int remainingCount) {
        super();
        this.currentRetryCount = currentCount;
        this.remainingRetryCount = remainingCount;
        // Set when remainingCount is zero or below, e.g. (3, 0) sets it and (3, 1) does not.
        if (remainingCount <= 0) {
            this.exhausted = true;
        } else {
            this.exhausted = false;
        }
    }

    @Override
    public boolean shouldRetry() {
        // Returns the flag fixed at construction.
        return this.exhausted;
    }

    public final int getCurrentRetryCount() {
        return this.currentRetryCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImmediateRetry)) {
            return false;
        }
        ImmediateRetry other = (ImmediateRetry) o;
        return this.currentRetryCount == other.currentRetryCount
                && this.remainingRetryCount == other.remainingRetryCount;
    }

    @Override
    public int hashCode() {
        // For counts 2 and 3 this gives 2*31+3 = 65.
        return Integer.hashCode(this.currentRetryCount) * 31 + Integer.hashCode(this.remainingRetryCount);
    }

    @Override
    public String toString() {
        return "ImmediateRetry(currentRetryCount=" + this.currentRetryCount + ", remainingRetryCount="
                + this.remainingRetryCount + ")";
    }
}
