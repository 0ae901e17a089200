/*
 * Runs a network retry entry's action; anything it throws leaves run and reaches the executing
 * thread.
 */
package com.bytedance.badger.network;

final class NetworkRetryTask implements Runnable {
    final NetworkRetryEntry entry;

    NetworkRetryTask(NetworkRetryEntry networkRetryEntry) {
        this.entry = networkRetryEntry;
    }

    @Override
    public final void run() {
        this.entry.action.invoke();
    }
}
