/*
 * Tracks listeners waiting for the network to come back, holding them through weak references in a
 * synchronized set. The first observe call registers one ConnectivityReceiver for the
 * connectivity-change action. After its first broadcast, that receiver checks isNetworkConnected
 * and then calls notifyObservers, which calls onNetworkAvailable on each listener still reachable.
 * Listeners leave through unobserve, which NetworkRetryEntry calls from inside its own callback.
 * Registration goes through the static registerReceiver, a Lancet proxy for
 * Context.registerReceiver that picks a handler according to ReceiverRegisterCrashOptimizer.
 */
package com.bytedance.badger.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.bytedance.badger.BadgerLog;
import com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer;
import com.bytedance.sysoptimizer.ReceiverRegisterLancet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.Skip;
import me.ele.lancet.base.annotations.TargetClass;

public class NetworkObserver {
    /**
     * Holds WeakReference wrappers, so the set alone does not keep a listener alive.
     */
    private final Set observers;
    /**
     * Flipped by the first observe call so the receiver is registered at most once per instance.
     */
    private final AtomicBoolean registered;
    final Context context;

    static void notifyObservers(NetworkObserver networkObserver) {
        // Iterates over a copy so a listener may remove itself through unobserve while being
        // notified; cleared references are skipped.
        Iterator it = new ArrayList(networkObserver.observers).iterator();
        while (it.hasNext()) {
            NetworkReadyListener networkReadyListener = (NetworkReadyListener) ((WeakReference) it.next()).get();
            if (networkReadyListener != null) {
                networkReadyListener.onNetworkAvailable();
            }
        }
    }

    public synchronized void observe(NetworkReadyListener listener) {
        observers.add(new WeakReference(listener));
        // Only the first caller wins the compare-and-set and registers the receiver; later calls
        // just add their listener.
        if (registered.compareAndSet(false, true)) {
            ConnectivityReceiver receiver = new ConnectivityReceiver(this);
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            try {
                registerReceiver(context, receiver, filter);
            } catch (Exception e) {
                BadgerLog.error("NetObserver#", "net observer error", e);
                return;
            }
        }

    }

    @Proxy("registerReceiver")
    @Skip({
            "com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer",
            "com.tencent.tinker.loader.app.TinkerApplication",
            "com.bytedance.tools.wrangler.Wrangler",
            "com.iab.omid.library.bytedance.b.b",
            "com.bytedance.tools.codelocator.CodeLocator"
    })
    @TargetClass(
            value = "android.content.Context",
            scope = Scope.ALL_SELF
    )
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // When the optimizer's fix is enabled, its fix routine runs before any registration.
        if (ReceiverRegisterCrashOptimizer.fixedOpen()) {
            ReceiverRegisterCrashOptimizer.doHWReceiverFix();
        }

        try {
            // Three paths: a dedicated receiver handler, a proxy handler passed through
            // ContextCompat for filters the optimizer's handler asks to hook, or the plain
            // two-argument call.
            if (ReceiverRegisterCrashOptimizer.doRegisterHandler()) {
                ReceiverRegisterLancet.initHandler();
                return context.registerReceiver(receiver, filter, (String) null, ReceiverRegisterLancet.sReceiverHandler);
            } else if (ReceiverRegisterCrashOptimizer.getReceiverRegisterHandler() != null && ReceiverRegisterCrashOptimizer.getReceiverRegisterHandler().needHookFilter(filter)) {
                ReceiverRegisterLancet.initProxyHandler();
                return ContextCompat.registerReceiver(context, receiver, filter, (String) null, ReceiverRegisterLancet.sProxyHandler, 2);
            } else {
                return context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            // A registration failure is handed to the optimizer's own registerReceiver when its
            // fix is enabled, and rethrown otherwise.
            if (ReceiverRegisterCrashOptimizer.fixedOpen()) {
                return ReceiverRegisterCrashOptimizer.registerReceiver(receiver, filter);
            } else {
                throw e;
            }
        }
    }

    public NetworkObserver(Context context) {
        observers = Collections.synchronizedSet(new HashSet());
        registered = new AtomicBoolean(false);
        this.context = context;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            // A null manager or any other exception lands in the catch and yields false; a
            // connection counts only when active network info exists and reports connected.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {
                result = true;
            }

            return result;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void unobserve(NetworkReadyListener listener) {
        try {
            Iterator it = this.observers.iterator();
            BadgerLog.info("NetObserver#", "unObserve");

            // Null entries are pruned along the way, and the walk stops at the first entry whose
            // referent is the given listener, so one call removes one registration.
            while (it.hasNext()) {
                WeakReference ref = (WeakReference) it.next();
                if (ref == null) {
                    it.remove();
                } else if (((NetworkReadyListener) ref.get()) == listener) {
                    it.remove();
                    return;
                }
            }

        } catch (Exception e) {
            // Errors while iterating are logged, not thrown.
            BadgerLog.error("NetObserver#", "unObserve error", e);
        }
    }
}
