/*
 * onComplete receives the network to use and may throw; onError receives the failure.
 */
package com.bytedance.badger.collect.impl.network.interfaces;

import android.net.Network;

/** Result of forcing a request onto the cellular network. */
public interface INetworkTypeSwitchCallback {
    void onComplete(Network network) throws Exception;

    void onError(Exception e);
}
