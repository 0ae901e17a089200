/*
 * Callback that NetworkObserver invokes on each still-reachable listener when connectivity
 * returns.
 */
package com.bytedance.badger.network;

interface NetworkReadyListener {
    void onNetworkAvailable();
}
