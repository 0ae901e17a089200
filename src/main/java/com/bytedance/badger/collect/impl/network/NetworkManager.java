/*
 * Lazily created process-wide entry point for the two network fetches, delegating to a single
 * NetworkServiceImpl held for the singleton's lifetime. The token fetch is wrapped so that
 * MobileGetTokenMonitor's request stamps bracket exactly the service call. The sign fetch passes
 * straight through with no timing.
 */
package com.bytedance.badger.collect.impl.network;

import android.net.Network;

import com.bytedance.badger.collect.impl.constants.NetworkMethodEnum;
import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.monitor.MonitorManager;
import com.bytedance.badger.collect.impl.network.impl.NetworkServiceImpl;
import com.bytedance.badger.collect.impl.network.interfaces.INetWorkService;

import java.util.Map;

public class NetworkManager {
    private final INetWorkService netWorkService;
    /**
     * volatile makes a fully constructed instance visible to threads that skip the lock in
     * getInstance.
     */
    private static volatile NetworkManager instance;

    private NetworkManager() {
        this.netWorkService = new NetworkServiceImpl();
    }

    public static NetworkManager getInstance() {
        // Double-checked locking: the unlocked check avoids synchronising after creation, and the
        // second check inside the lock stops two racing threads from each building a manager.
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public TTResponse fetchMobilePseudoCodeSign(String url, Map<String, String> headers, NetworkMethodEnum method, Map<String, String> params) throws Exception {
        return this.netWorkService.fetchMobilePseudoCodeSign(url, headers, method, params);
    }

    public TTResponse fetchMobilePseudoCodeToken(Network network, String url, Map<String, String> headers, NetworkMethodEnum method, Map<String, String> params) throws Exception {
        MonitorManager.getInstance().getMobileGetTokenMonitor().setStartRequestTime();
        TTResponse mobilePseudoCodeToken = this.netWorkService.fetchMobilePseudoCodeToken(network, url, headers, method, params);
        MonitorManager.getInstance().getMobileGetTokenMonitor().setFinishRequestTime();
        return mobilePseudoCodeToken;
    }

}
