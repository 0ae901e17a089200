/*
 * Asks the system for a cellular network with internet access and, when one becomes available,
 * hands it to the caller's callback so the caller can send traffic over it. Each handler for the
 * request, on success or failure, unregisters it, records timing, results and an error message in
 * the mobile-to-wifi switch monitor, and sends a report. The network the process was bound to
 * before the request is kept in a shared static field.
 */
package com.bytedance.badger.collect.impl.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import com.bytedance.badger.collect.impl.monitor.MonitorManager;
import com.bytedance.badger.collect.impl.network.interfaces.INetworkTypeSwitchCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @Description 网络类型转换工具
 */
public class NetworkTypeSwitchHelper {

    /**
     * Network the process was bound to when the last switch began, or null if none; each call
     * overwrites it.
     */
    static Network mOriginalNetwork;

    // How long the cellular request waits for a network, as long as the switched request may take to connect.
    private static final int SWITCH_TIMEOUT_MS = 30000;

    /***
     * 强制切换网络+http请求
     */
    public static void wifiSwitchCellAndRequest(final Context context, final INetworkTypeSwitchCallback iCallback) {

        // A null context or callback only logs and returns, so the callback hears nothing; a
        // missing ConnectivityManager reports failure through onError.
        if (context == null || iCallback == null) {
            KLog.e("[network_switch] ", "网络类型切换失败，context或callback为空");
            return;
        }

        final ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            mOriginalNetwork = connectivityManager.getBoundNetworkForProcess();
            KLog.i("[network_switch] ", "原始网络状态 " + mOriginalNetwork);
            KLog.i("[network_switch] ", "------开始强切------");
            // The start time is stamped before requestNetwork, so the finish time set in any
            // handler measures how long the system took to answer.
            MonitorManager.getInstance().getMobileWifiSwitchMonitor().setStartTime();
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Each handler below unregisters this request, so later callbacks for it are not
            // expected to reach iCallback again. With no cellular network in SWITCH_TIMEOUT_MS,
            // onUnavailable ends it.
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                // Runs the caller's work on the cellular network inside this handler; the request
                // is released only after onComplete returns or throws.
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    MonitorManager.getInstance().getMobileWifiSwitchMonitor().setFinishTime();
                    String msg = "";
                    try {
                        KLog.i("[network_switch] ", "onAvailable#" + " 强切成功，根据当前NETWORK发送请求~~~");
                        iCallback.onComplete(network);
                        MonitorManager.getInstance().getMobileWifiSwitchMonitor().setWifiToCellularResult(true);
                        KLog.i("[network_switch] ", "onAvailable#" + " 强切成功，请求完成~");
                    } catch (Exception e) {
                        // A throw from onComplete goes to onError, marks the switch as failed and
                        // is added to the reported message.
                        iCallback.onError(e);
                        MonitorManager.getInstance().getMobileWifiSwitchMonitor().setWifiToCellularResult(false);
                        msg = "onAvailable#" + " 绑定过程中抛出异常:" + Log.getStackTraceString(e);
                    } finally {
                        // Unregistering in finally releases the cellular request whatever
                        // onComplete did; the outcome is recorded as the cellular-to-wifi result
                        // before the report is sent.
                        try {
                            connectivityManager.unregisterNetworkCallback(this);
                            KLog.i("[network_switch] ", "onAvailable#" + " 解绑成功");
                            MonitorManager.getInstance().getMobileWifiSwitchMonitor().setCellularToWifiResult(true);
                        } catch (Exception ex) {
                            MonitorManager.getInstance().getMobileWifiSwitchMonitor().setCellularToWifiResult(false);
                            msg += " onAvailable#" +  " 解绑失败:" + Log.getStackTraceString(ex);
                        }
                        MonitorManager.getInstance().getMobileWifiSwitchMonitor().setErrorMsg(msg);
                        MonitorManager.getInstance().getMobileWifiSwitchMonitor().setReleaseCellularTime();
                        MonitorManager.getInstance().getMobileWifiSwitchMonitor().report();
                    }

                }

                // Called when no matching network appears before the timeout; the request is
                // released before the caller hears of the failure.
                @Override
                public void onUnavailable() {
                    MonitorManager.getInstance().getMobileWifiSwitchMonitor().setFinishTime();
                    try {
                        connectivityManager.unregisterNetworkCallback(this);
                        KLog.i("[network_switch] ", "onUnavailable#" + " 解绑成功");
                    } catch (Exception ignored) {
                    }
                    iCallback.onError(new RuntimeException("绑定失败#onUnavailable"));
                    onWifiMobileEvent(false, "绑定失败#onUnavailable");
                    KLog.e("[network_switch] ", "切换失败，onUnavailable");
                }

                // Called when a cellular network that was available goes away; handled as a failed
                // switch just like onUnavailable.
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    MonitorManager.getInstance().getMobileWifiSwitchMonitor().setFinishTime();
                    try {
                        connectivityManager.unregisterNetworkCallback(this);
                        KLog.i("[network_switch] ", "onLost#" + " 解绑成功");
                    } catch (Exception ignored) {
                    }
                    iCallback.onError(new RuntimeException("绑定失败#onLost"));
                    onWifiMobileEvent(false, "绑定失败#onLost");
                    KLog.e("[network_switch] ", "切换失败，onLost");
                }

                // Called when the network is about to go away within maxMsToLive milliseconds;
                // this also ends the request as a failure.
                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    MonitorManager.getInstance().getMobileWifiSwitchMonitor().setFinishTime();
                    try {
                        connectivityManager.unregisterNetworkCallback(this);
                        KLog.i("[network_switch] ", "onLosing#" + " end");
                    } catch (Exception ignored) {
                    }
                    iCallback.onError(new RuntimeException("onLosing"));
                    onWifiMobileEvent(false, "绑定失败#onLosing");
                    KLog.e("[network_switch] ", "切换失败，onLosing");
                }
            }, SWITCH_TIMEOUT_MS);
        } else {
            iCallback.onError(new RuntimeException("not support force switch"));
        }
    }

    /**
     * Blocks the current thread on the latch for at most the given seconds and only logs whether
     * it was released or timed out. On interruption it restores the interrupt flag so callers can
     * still see it.
     */
    private static void onLock(CountDownLatch latch, long lockTimeOutSeconds) {
        try {
            long lockBeginTime = System.currentTimeMillis();
            KLog.i("[network_switch] ", Thread.currentThread().getName() + " 开始阻塞，最大等待时间= " + lockTimeOutSeconds);
            boolean reached = latch.await(lockTimeOutSeconds, TimeUnit.SECONDS);
            if (!reached) {
                KLog.e("[network_switch] ", Thread.currentThread().getName() + " 等待超时");
            } else {
                KLog.i("[network_switch] ", Thread.currentThread().getName() + " 已经被唤醒，耗时=" + (System.currentTimeMillis() - lockBeginTime) + " ms");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            KLog.e("[network_switch] ", Thread.currentThread().getName() + " latch等待被中断");
        }
    }

    /**
     * Binds the process's new sockets to the given network; passing null clears any binding.
     */
    private static void bindProcessToNetwork(ConnectivityManager connectivityManager, Network network) {
        if (connectivityManager != null) {
            connectivityManager.bindProcessToNetwork(network);
        }
    }

    /**
     * Shared ending for the failure handlers: records the given result, the release time and the
     * message, then sends the report.
     */
    private static void onWifiMobileEvent(boolean result, String msg) {
        MonitorManager.getInstance().getMobileWifiSwitchMonitor().setCellularToWifiResult(result);
        MonitorManager.getInstance().getMobileWifiSwitchMonitor().setReleaseCellularTime();
        MonitorManager.getInstance().getMobileWifiSwitchMonitor().setErrorMsg(msg);
        MonitorManager.getInstance().getMobileWifiSwitchMonitor().report();
    }
}
