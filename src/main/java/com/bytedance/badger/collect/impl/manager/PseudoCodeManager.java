/*
 * Serves as a lazily created singleton that runs each request on the network executor and hands
 * the outcome to the caller's callback. execute reads the app context, SIM type and network state,
 * and reports them through the init monitor. Every run yields a failed PseudoCodeResult; only its
 * message and flag differ.
 */
package com.bytedance.badger.collect.impl.manager;

import android.content.Context;

import com.bytedance.badger.collect.impl.api.BadgerCollectApi;
import com.bytedance.badger.collect.impl.monitor.MonitorManager;
import com.bytedance.badger.collect.impl.monitor.pseudo.MobileInitMonitor;
import com.bytedance.badger.collect.impl.pseudo.interfaces.IMobileResultCallback;
import com.bytedance.badger.collect.impl.pseudo.model.PseudoCodeResult;
import com.bytedance.badger.collect.impl.utils.ExecutorManager;
import com.bytedance.badger.collect.impl.utils.KLog;
import com.bytedance.badger.collect.impl.utils.NetworkTypeUtils;
import com.bytedance.badger.collect.impl.utils.SimUtils;

/**
 * Runs the mobile pseudo-code fetch on the net executor and hands the result to the callback.
 * The operator's pseudo-code service (a carrier server) is not part of the project, so a run
 * records the SIM operator and network type in the init monitor and completes with a failed
 * result naming the network state. enableSimCardListen is set, so the caller starts the
 * network/SIM listener and a later change runs it again.
 */
public class PseudoCodeManager {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile PseudoCodeManager instance;

    private PseudoCodeManager() {
    }

    public static PseudoCodeManager getInstance() {
        if (instance == null) {
            synchronized (PseudoCodeManager.class) {
                if (instance == null) {
                    instance = new PseudoCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback runs once per call, on the net executor's thread rather than the caller's.
     */
    public void executeMobilePseudoCode(final IMobileResultCallback<PseudoCodeResult> callback) {
        ExecutorManager.getInstance().runOnNetExecutor(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(execute());
            }
        });
    }

    private PseudoCodeResult execute() {
        Context context = BadgerCollectApi.getAppContext();
        // Before BadgerCollectApi has a context, nothing is read or reported; this is the only
        // outcome with the flag false.
        if (context == null) {
            return PseudoCodeResult.failed("collect api not initialized", false);
        }
        String networkType = NetworkTypeUtils.getNetworkStatus(context);
        MobileInitMonitor initMonitor = MonitorManager.getInstance().getMobileInitMonitor();
        initMonitor.setOperatorName(SimUtils.getSimType(context));
        initMonitor.setNetworkType(networkType);
        // Every run with a context reports the monitor, before the network type picks the message.
        initMonitor.report();
        KLog.i("[pseudo] ", "execute, network=" + networkType);
        // NETWORK_TYPE_WIFI gives "mobile network unavailable: NETWORK_TYPE_WIFI", while either
        // state with cellular gives the service message.
        if (NetworkTypeUtils.NETWORK_TYPE_MOBILE.equals(networkType)
                || NetworkTypeUtils.NETWORK_TYPE_WIFI_AND_MOBILE.equals(networkType)) {
            return PseudoCodeResult.failed("operator pseudo code service unavailable", true);
        }
        return PseudoCodeResult.failed("mobile network unavailable: " + networkType, true);
    }
}
