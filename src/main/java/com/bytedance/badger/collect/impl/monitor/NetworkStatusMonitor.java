/*
 * Keeps one process-wide watcher of network type and SIM readiness, and forwards changes to two
 * optional listeners on the main thread. start() registers a ConnectivityManager callback and a
 * SIM broadcast receiver, and both only send a message code to a handler on a private
 * HandlerThread. There runOnNonUIThread re-reads the real state and, when a callback is warranted,
 * posts the listener call to the main looper. stop() reverses the registrations, quits the worker
 * thread and clears the singleton, so a later getInstance builds a fresh monitor. The two static
 * proxy methods stand in for Context receiver registration and unregistration.
 */
package com.bytedance.badger.collect.impl.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bytedance.badger.collect.impl.utils.KLog;
import com.bytedance.badger.collect.impl.utils.NetworkTypeUtils;
import com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer;
import com.bytedance.sysoptimizer.ReceiverRegisterLancet;

import java.lang.ref.SoftReference;
import java.util.Objects;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.Skip;
import me.ele.lancet.base.annotations.TargetClass;

/**
 * APP级别的网络类型监控。
 * 目的： 提供分发作用。
 * <ul>
 * <li> 网络状态变化事件。
 * <li> SIM 卡状态变化事件。
 * </ul>
 */
public class NetworkStatusMonitor {
    /**
     * Guards creation and clearing of sInstance, so getInstance and stop agree on which monitor is
     * current.
     */
    private static final Object sLock = new Object();
    private static final int MSG_RECEIVE_NETWORK_CHANGE = 1;
    private static final int MSG_RECEIVE_SIM_STATE_CHANGE = 2;

    private final Context mContext;
    /**
     * Last known type: written by start on the caller's thread and by the worker thread, then read
     * later on the main thread inside posted runnables.
     */
    private volatile String mCurrentNetworkType;

    private Handler mMainHandler;
    private HandlerThread mHandlerThread;
    private Handler mThreadHandler;
    /**
     * Static, so isStarted reports on whichever instance last ran start or stop, not on a
     * particular monitor.
     */
    private static volatile boolean mIsRunning;

    private BroadcastReceiver mNetworkStateReceiver;
    private SimStateChangeReceiver mSimStateChangeReceiver;
    private volatile NetworkCallback mNetworkCallback;
    private volatile ConnectivityManager mConnectivityManager;

    private OnNetworkChangeListener mOnNetworkChangeListener;
    private OnSimCardChangeListener mOnSimCardChangeListener;

    private static volatile NetworkStatusMonitor sInstance;
    /**
     * Double-checked creation: the context given on the first call after construction (or after
     * stop) is kept, and contexts passed on later calls are ignored.
     */
    public static NetworkStatusMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new NetworkStatusMonitor(context);
                }
            }
        }
        return sInstance;
    }

    private NetworkStatusMonitor(Context context) {
        mContext = context;
        // Created but not started here; start() starts it, or replaces it if it has already run.
        mHandlerThread = new HandlerThread("kite-network-type-monitor-thread");
    }

    public static boolean isStarted() {
        return mIsRunning;
    }

    /**
     * Synchronized with stop so registration and teardown cannot interleave on one monitor.
     */
    public synchronized void start() {
        try {
            // A repeated call only logs; it still falls through to refresh mCurrentNetworkType
            // below.
            if (mIsRunning) {
                KLog.i("[network_monitor] ", "===已经开启监听===");
            }

            if (!mIsRunning && mContext != null) {
                // The callback is registered before mThreadHandler is assigned below, and
                // notifyNetworkChange drops any event that arrives while that field is null.
                registerNetworkCallback();
                IntentFilter filter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
                mSimStateChangeReceiver = new SimStateChangeReceiver();
                INVOKEVIRTUAL_com_bytedance_badger_collect_impl_monitor_NetworkStatusMonitor_com_bytedance_sysoptimizer_ReceiverRegisterLancet_registerReceiver(mContext,
                        mSimStateChangeReceiver, filter);

                // Listener calls are posted here so they run on the main thread, whatever thread
                // the event came from.
                mMainHandler = new Handler(Looper.getMainLooper());

                // The thread must be started before getLooper(), which waits until its looper
                // exists. A thread cannot be started twice, so one that has already run is replaced.
                if (mHandlerThread.getState() != Thread.State.NEW) {
                    mHandlerThread = new HandlerThread("kite-network-type-monitor-thread");
                }
                mHandlerThread.start();
                mThreadHandler = new ThreadHandler(mHandlerThread.getLooper(), this);
                mIsRunning = true;
                KLog.i("[network_monitor] ", "开启网络广播监听~~~");
            }

            // Seeds the baseline that runOnNonUIThread compares against; while it stays empty, the
            // first change is not reported.
            mCurrentNetworkType = NetworkTypeUtils.getNetworkStatus(mContext);
        } catch (Exception e) {
            KLog.e("[network_monitor] ", e);
        }
    }

    /**
     * Each unregister step swallows its own exception, so a failure in one does not stop the rest
     * of the teardown.
     */
    public synchronized void stop() {
        if (mContext != null) {
            if (mNetworkStateReceiver != null) {
                try {
                    INVOKEVIRTUAL_com_bytedance_badger_collect_impl_monitor_NetworkStatusMonitor_com_bytedance_sysoptimizer_ReceiverRegisterLancet_unregisterReceiver(mContext,
                            mNetworkStateReceiver);
                } catch (Exception e) {
                }
                mNetworkStateReceiver = null;
            }

            if (mSimStateChangeReceiver != null) {
                try {
                    INVOKEVIRTUAL_com_bytedance_badger_collect_impl_monitor_NetworkStatusMonitor_com_bytedance_sysoptimizer_ReceiverRegisterLancet_unregisterReceiver(mContext,
                            mSimStateChangeReceiver);
                } catch (Exception e) {
                }
                mSimStateChangeReceiver = null;
            }
        }
        // The fields are cleared only if unregistering succeeds; after a failure they keep their
        // old values.
        if (mConnectivityManager != null && mNetworkCallback != null) {
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
                mConnectivityManager = null;
            } catch (Exception ignored) {
            }
        }
        // Only clears the singleton if it is still this monitor, so stopping an older instance
        // does not discard a newer one.
        synchronized (sLock) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        // Pending messages on the worker looper are discarded; a later start() needs a new thread
        // because this one cannot restart.
        mHandlerThread.quit();
        mIsRunning = false;
        KLog.i("[network_monitor] ", "stop monitor done.");
    }

    public void setOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener) {
        this.mOnNetworkChangeListener = onNetworkChangeListener;
    }

    public void setOnSimCardChangeListener(OnSimCardChangeListener onSimCardChangeListener) {
        this.mOnSimCardChangeListener = onSimCardChangeListener;
    }

    /**
     * Forwards only the READY state; the worker thread confirms it again through TelephonyManager
     * before calling the listener.
     */
    private class SimStateChangeReceiver extends BroadcastReceiver {
        private static final String ACTION = "android.intent.action.SIM_STATE_CHANGED";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION.equals(intent.getAction())) {
                // Reads the SIM state from the broadcast extra under the key "ss", as a string.
                String simState = intent.getStringExtra("ss");
                KLog.i("[network_monitor] ", "广播监听# SIM卡类型发生变化，当前状态=" + simState);
                if ("READY".equals(simState)) {
                    if (mThreadHandler != null) {
                        KLog.i("[network_monitor] ", "广播监听# SIM卡类型已经READY，开始回调~");
                        mThreadHandler.sendEmptyMessage(MSG_RECEIVE_SIM_STATE_CHANGE);
                    }
                }
            }
        }
    }

    private class NetWorkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (mThreadHandler != null) {
                    KLog.i("[network_monitor] ", "广播监听# 网络类型发生变化，开始回调~~~");
                    mThreadHandler.sendEmptyMessage(MSG_RECEIVE_NETWORK_CHANGE);
                }
            }
        }
    }

    /**
     * Runs on the worker thread. Message code 1 compares the old and new network type; code 2
     * checks SIM readiness.
     */
    private void runOnNonUIThread(Message message) {
        if (message == null) {
            return;
        }
        if (message.what == MSG_RECEIVE_NETWORK_CHANGE) {
            String lastNetworkType = mCurrentNetworkType;
            mCurrentNetworkType = NetworkTypeUtils.getNetworkStatus(mContext);
            KLog.i("[network_monitor] ", "收到回调# lastNetworkType=" + lastNetworkType +
                    ", mCurrentNetworkType=" + mCurrentNetworkType);
            // A listener call is posted only when there was an earlier type, a listener is set,
            // and the type changed. For example, if the earlier type is empty or equal to the new
            // one, the else branch only logs a warning.
            if (!TextUtils.isEmpty(lastNetworkType)
                    && mOnNetworkChangeListener != null
                    && !Objects.equals(lastNetworkType, mCurrentNetworkType)) {
                if (mMainHandler != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            KLog.i("[network_monitor] ", "callback# 网络状态发生变化");
                            // mCurrentNetworkType is read when the runnable runs, so it may
                            // already hold a later value than the one compared above.
                            mOnNetworkChangeListener.onNetworkTypeChange(mCurrentNetworkType);
                        }
                    });
                }
            } else {
                KLog.w("[network_monitor] ", "callback# 网络状态未发生变化," +
                        "lastNetworkType=" + lastNetworkType + ", mCurrentNetworkType=" + mCurrentNetworkType);
            }
        } else if (message.what == MSG_RECEIVE_SIM_STATE_CHANGE) {
            // Both a missing service and an exception leave onSimReadyRunnable null, so nothing is
            // posted.
            if (mContext != null) {
                Runnable onSimReadyRunnable = null;
                try {
                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // Checks the live SIM state rather than trusting the broadcast extra alone.
                    if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        onSimReadyRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read on the main thread at run time, so a
                                // listener set to null after posting means no call is made.
                                if (mOnSimCardChangeListener != null) {
                                    mOnSimCardChangeListener.onSimCardChange();
                                }
                            }
                        };
                    } else {
                        KLog.w("[network_monitor] ", "回调失败# 当前SIM卡未就绪~~");
                    }
                } catch (Exception e) {
                    KLog.e("[network_monitor] ", e);
                }
                if (mMainHandler != null && onSimReadyRunnable != null) {
                    mMainHandler.post(onSimReadyRunnable);
                }
            }
        }
    }

    /**
     * Static and holding the monitor only through a SoftReference, so queued messages do not keep
     * the monitor strongly reachable. Once the reference is cleared, messages are dropped.
     */
    private static class ThreadHandler extends Handler {
        private final SoftReference<NetworkStatusMonitor> mReference;

        ThreadHandler(Looper looper, NetworkStatusMonitor monitor) {
            super(looper);
            mReference = new SoftReference<>(monitor);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mReference != null && mReference.get() != null) {
                mReference.get().runOnNonUIThread(msg);
            }
        }
    }

    /**
     * Obtains the ConnectivityManager and registers a callback for networks whose transport is
     * Wi-Fi or cellular.
     */
    private void registerNetworkCallback() {
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // A request with several transport types matches a network that has any one of them.
        NetworkRequest request = builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
        // Only onAvailable and onLost are handled, so capability changes on an existing network do
        // not trigger a check. Both callbacks just queue a network-change message.
        mNetworkCallback = new NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                KLog.i("[network_monitor] ", "onAvailable# 网络状态发生变化，开始回调~~~");
                notifyNetworkChange();
            }

            @Override
            public void onLost(Network network) {
                KLog.i("[network_monitor] ", "onLost# 网络状态发生变化，开始回调~~~");
                notifyNetworkChange();
            }
        };
        mConnectivityManager.registerNetworkCallback(request, mNetworkCallback);
    }

    /**
     * Sends message code 1 to the worker thread, where the type is re-read and compared. If the
     * handler does not exist yet, the event is dropped.
     */
    private void notifyNetworkChange() {
        if (mThreadHandler != null) {
            mThreadHandler.sendEmptyMessage(MSG_RECEIVE_NETWORK_CHANGE);
        }
    }

    /**
     * Lancet proxy for {@link Context#registerReceiver}, routing registration through the crash optimizer.
     */
    @Proxy("registerReceiver")
    @Skip({"com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer",
            "com.tencent.tinker.loader.app.TinkerApplication", "com.bytedance.tools.wrangler.Wrangler",
            "com.iab.omid.library.bytedance.b.b", "com.bytedance.tools.codelocator.CodeLocator"})
    @TargetClass(scope = Scope.ALL_SELF, value = "android.content.Context")
    public static Intent INVOKEVIRTUAL_com_bytedance_badger_collect_impl_monitor_NetworkStatusMonitor_com_bytedance_sysoptimizer_ReceiverRegisterLancet_registerReceiver(Context context,
            BroadcastReceiver receiver, IntentFilter filter) {
        // Applies the optimizer's device-specific fix before any registration when its fixed mode
        // is on.
        if (ReceiverRegisterCrashOptimizer.fixedOpen()) {
            ReceiverRegisterCrashOptimizer.doHWReceiverFix();
        }
        try {
            // In this mode, onReceive runs on the handler set up by initHandler instead of the
            // main thread.
            if (ReceiverRegisterCrashOptimizer.doRegisterHandler()) {
                ReceiverRegisterLancet.initHandler();
                return context.registerReceiver(receiver, filter, null, ReceiverRegisterLancet.sReceiverHandler);
            }
            // Filters the optimizer handler chooses are registered on the proxy handler and marked
            // as exported through ContextCompat.
            if (ReceiverRegisterCrashOptimizer.getReceiverRegisterHandler() != null
                    && ReceiverRegisterCrashOptimizer.getReceiverRegisterHandler().needHookFilter(filter)) {
                ReceiverRegisterLancet.initProxyHandler();
                return ContextCompat.registerReceiver(context, receiver, filter, null,
                        ReceiverRegisterLancet.sProxyHandler, ContextCompat.RECEIVER_EXPORTED);
            }
            return context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            // Without fixed mode, the failure reaches the caller; with it, registration falls back
            // to the optimizer's own registerReceiver.
            if (!ReceiverRegisterCrashOptimizer.fixedOpen()) {
                throw e;
            }
            return ReceiverRegisterCrashOptimizer.registerReceiver(receiver, filter);
        }
    }

    /**
     * Lancet proxy for {@link Context#unregisterReceiver}.
     */
    @Proxy("unregisterReceiver")
    @TargetClass(scope = Scope.ALL_SELF, value = "android.content.Context")
    public static void INVOKEVIRTUAL_com_bytedance_badger_collect_impl_monitor_NetworkStatusMonitor_com_bytedance_sysoptimizer_ReceiverRegisterLancet_unregisterReceiver(Context context,
            BroadcastReceiver receiver) {
        // Logs the receiver through ReceiverRegisterLancet before unregistering. An exception from
        // unregisterReceiver reaches the caller, which stop() catches.
        ReceiverRegisterLancet.loge(receiver, false);
        context.unregisterReceiver(receiver);
    }

    /**
     * Called on the main thread once the worker thread has confirmed the SIM is ready.
     */
    public interface OnSimCardChangeListener {
        void onSimCardChange();
    }

    /**
     * Receives the type read just before the call on the main thread, as returned by
     * NetworkTypeUtils.getNetworkStatus.
     */
    public interface OnNetworkChangeListener {
        void onNetworkTypeChange(String networkType);
    }
}
