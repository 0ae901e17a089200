/*
 * Pairs a key with an action. Once the network is available, the entry detaches from
 * NetworkRetryHandler's listeners and the observer, then runs the action on the handler's
 * scheduled executor.
 */
package com.bytedance.badger.network;

import com.bytedance.badger.BadgerLog;

import kotlin.jvm.functions.Function0;

public final class NetworkRetryEntry implements NetworkReadyListener {
    final String key;
    final Function0 action;

    NetworkRetryEntry(String id, Function0 act) {
        this.key = id;
        this.action = act;
    }

    @Override
    public void onNetworkAvailable() {
        // Errors while detaching are ignored so the action is still submitted.
        try {
            NetworkRetryHandler.INSTANCE.getNetworkListeners().remove(this.key);
            NetworkRetryHandler.INSTANCE.getNetworkObserver().unobserve(this);
        } catch (Exception e) {
        }
        try {
            NetworkRetryHandler.INSTANCE.getScheduledExecutor().execute(new NetworkRetryTask(this));
        } catch (Exception e2) {
            BadgerLog.error("BadgerNetworkRetryHandler", "Failed to execute network-ready task: " + this.key, e2);
        }
    }
}
