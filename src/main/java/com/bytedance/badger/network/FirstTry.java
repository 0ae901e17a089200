/*
 * Value marking a first attempt, holding one boolean that shouldRetry returns and that equality,
 * hashing and toString use.
 */
package com.bytedance.badger.network;

public final class FirstTry extends RetryInfo {
    private final boolean isLastAttempt;

    public FirstTry(boolean immediateFailure) {
        super();
        this.isLastAttempt = immediateFailure;
    }

    public FirstTry() {
        // Passes mask 1, so the boolean falls back to false.
        this(false, 1);
    }

    // bit 0 of mask set: use the default value (false)
    public FirstTry(boolean immediateFailure, int mask) {
        // FirstTry(true, 1) stores false, while FirstTry(true, 0) stores true.
        this((mask & 1) != 0 ? false : immediateFailure);
    }

    @Override
    public boolean shouldRetry() {
        return this.isLastAttempt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FirstTry)) {
            return false;
        }
        FirstTry other = (FirstTry) o;
        return this.isLastAttempt == other.isLastAttempt;
    }

    @Override
    public int hashCode() {
        // 1 for true and 0 for false.
        return this.isLastAttempt ? 1 : 0;
    }

    @Override
    public String toString() {
        return "FirstTry(isLastAttempt=" + this.isLastAttempt + ")";
    }
}
