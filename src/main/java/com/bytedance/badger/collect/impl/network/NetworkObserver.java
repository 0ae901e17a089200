/*
 * Lets callers register listeners that are told, on the handler from ExecutorManager, when
 * connectivity comes back. The first observe call registers one connectivity broadcast receiver,
 * guarded by an atomic flag. Each later real change that has connectivity and passes
 * NetworkTypeUtils.isNetReady posts a notification to every listener still reachable. Listeners
 * are held by weak references, so one that nothing else references strongly is silently dropped.
 * Registration goes through a static helper that routes through the sysoptimizer crash-optimizer
 * handlers.
 */
package com.bytedance.badger.collect.impl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import com.bytedance.badger.collect.impl.utils.ExecutorManager;
import com.bytedance.badger.collect.impl.utils.KLog;
import com.bytedance.badger.collect.impl.utils.NetworkTypeUtils;
import com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer;
import com.bytedance.sysoptimizer.ReceiverRegisterLancet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.Skip;
import me.ele.lancet.base.annotations.TargetClass;

public class NetworkObserver {
    private final Context mContext;

    /**
     * Weak references let registration avoid keeping listeners alive; callers must hold their own
     * strong reference or they stop receiving callbacks.
     */
    private final Set<WeakReference<OnNetworkReadyListener>> mListeners = Collections.synchronizedSet(new HashSet<WeakReference<OnNetworkReadyListener>>());
    /**
     * Set once and never cleared, so the receiver is registered at most once per observer, even if
     * registration fails.
     */
    private final AtomicBoolean mHasListenNetwork = new AtomicBoolean(false);

    public NetworkObserver(Context context) {
        this.mContext = context;
    }

    /**
     * Adds the listener even if it is already registered; each add wraps it in a new
     * WeakReference, and distinct WeakReference objects are not equal, so the same listener can be
     * notified more than once.
     */
    public synchronized void observe(OnNetworkReadyListener listener) {
        mListeners.add(new WeakReference<>(listener));
        tryListenNetChange();
    }

    private void tryListenNetChange() {
        // compareAndSet lets only the first caller build and register the receiver; later observe
        // calls only add to the set.
        if (mHasListenNetwork.compareAndSet(false, true)) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                // Per-receiver flag; because one receiver is ever created, exactly one broadcast
                // is ignored over the observer's life.
                private boolean isFirstCallback = true;

                @Override
                public void onReceive(Context context, Intent intent) {
                    //因为注册后会立刻回调一次，所以过滤掉第一次回调
                    if (isFirstCallback) {
                        isFirstCallback = false;
                        return;
                    }

                    if (intent == null) {
                        KLog.d("[network] ", "intent is null when receive net change event");
                        return;
                    }

                    // A broadcast that reports no connectivity ends here without notifying; only
                    // changes toward a usable network reach isNetReady.
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        //网络无连接
                        KLog.d("[network] ", "no connectivity");
                        return;
                    }
                    if (NetworkTypeUtils.isNetReady(mContext)) {
                        notifyObserver();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                // A failure is only logged, and since the flag is already true no later observe
                // call retries registration.
                INVOKEVIRTUAL_com_bytedance_badger_collect_impl_network_NetworkObserver_com_bytedance_sysoptimizer_ReceiverRegisterLancet_registerReceiver(mContext,
                        broadcastReceiver, intentFilter);
            } catch (Exception e) {
                KLog.e("[network] ", e.getMessage());
            }
        }
    }
    /**
     * The delivery runs later on the handler thread, so listeners are never called on the
     * broadcast thread, and several quick changes queue several deliveries.
     */
    private synchronized void notifyObserver() {
        ExecutorManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Copying first lets listeners call observe or unObserve during delivery without
                // modifying the set being iterated.
                List<WeakReference<OnNetworkReadyListener>> toBeNotifyListeners = new ArrayList<>(mListeners);
                for (WeakReference<OnNetworkReadyListener> weakRefListener : toBeNotifyListeners) {
                    OnNetworkReadyListener listener = weakRefListener.get();
                    // References cleared by the collector are skipped but stay in the set; only
                    // unObserve removes entries.
                    if (listener != null) {
                        listener.onNetworkReady();
                    }
                }
            }
        });
    }

    /**
     * Walks the set, dropping null entries, and removes the first reference whose target is the
     * same object (identity, not equals); later duplicates of that listener remain.
     */
    public synchronized void unObserve(OnNetworkReadyListener listener) {
        Iterator<WeakReference<OnNetworkReadyListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnNetworkReadyListener> ref = iterator.next();
            if (ref == null) {
                iterator.remove();
                continue;
            }
            OnNetworkReadyListener refListener = ref.get();
            if (refListener == listener) {
                iterator.remove();
                break;
            }
        }
    }

    // Registers the receiver through the crash optimizer's handlers, falling back to it when registration fails.
    @Proxy("registerReceiver")
    @Skip({"com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer",
            "com.tencent.tinker.loader.app.TinkerApplication", "com.bytedance.tools.wrangler.Wrangler",
            "com.iab.omid.library.bytedance.b.b", "com.bytedance.tools.codelocator.CodeLocator"})
    @TargetClass(scope = Scope.ALL_SELF, value = "android.content.Context")
    public static Intent INVOKEVIRTUAL_com_bytedance_badger_collect_impl_network_NetworkObserver_com_bytedance_sysoptimizer_ReceiverRegisterLancet_registerReceiver(Context context,
            BroadcastReceiver receiver, IntentFilter filter) {
        // When the optimizer's fix mode is on, its own fix runs before any registration attempt.
        if (ReceiverRegisterCrashOptimizer.fixedOpen()) {
            ReceiverRegisterCrashOptimizer.doHWReceiverFix();
        }
        try {
            // First choice registers on the optimizer's dedicated handler, so onReceive runs on
            // that handler's thread rather than the main thread.
            if (ReceiverRegisterCrashOptimizer.doRegisterHandler()) {
                ReceiverRegisterLancet.initHandler();
                return context.registerReceiver(receiver, filter, null, ReceiverRegisterLancet.sReceiverHandler);
            }
            // Second choice applies only when the optimizer supplies a handler that wants to hook
            // this filter; registration then goes through ContextCompat with the proxy handler.
            if (ReceiverRegisterCrashOptimizer.getReceiverRegisterHandler() != null
                    && ReceiverRegisterCrashOptimizer.getReceiverRegisterHandler().needHookFilter(filter)) {
                ReceiverRegisterLancet.initProxyHandler();
                return ContextCompat.registerReceiver(context, receiver, filter, null,
                        ReceiverRegisterLancet.sProxyHandler, 2);
            }
            // Otherwise a plain registration, delivering on the main thread.
            return context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            // With fix mode off the exception is rethrown and is caught and logged by
            // tryListenNetChange; with it on, the optimizer registers the receiver itself instead.
            if (!ReceiverRegisterCrashOptimizer.fixedOpen()) {
                throw e;
            }
            return ReceiverRegisterCrashOptimizer.registerReceiver(receiver, filter);
        }
    }

    public interface OnNetworkReadyListener {
        void onNetworkReady();
    }
}
