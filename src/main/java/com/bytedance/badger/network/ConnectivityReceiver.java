/*
 * Receives connectivity broadcasts for one NetworkObserver and, when the device has a connected
 * network, tells that observer's listeners.
 */
package com.bytedance.badger.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {
    private boolean skipInitial = true;
    final NetworkObserver owner;

    ConnectivityReceiver(NetworkObserver networkObserver) {
        this.owner = networkObserver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The first broadcast after registration is dropped; later ones notify only when the
        // intent does not flag noConnectivity and the active network reports connected.
        if (skipInitial) {
            skipInitial = false;
        } else if (intent != null && !intent.getBooleanExtra("noConnectivity", false)) {
            if (NetworkObserver.isNetworkConnected(owner.context)) {
                NetworkObserver.notifyObservers(owner);
            }
        }
    }
}
