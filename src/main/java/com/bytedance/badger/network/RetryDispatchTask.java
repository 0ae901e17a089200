/*
 * Runnable that, when run, asks NetworkRetryHandler to execute the retry registered under its key.
 */
package com.bytedance.badger.network;

final class RetryDispatchTask implements Runnable {
    final String key;

    RetryDispatchTask(String str) {
        this.key = str;
    }

    @Override
    public final void run() {
        NetworkRetryHandler.INSTANCE.executeRetry(this.key);
    }
}
