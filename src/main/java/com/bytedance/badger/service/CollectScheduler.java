/*
 * Serializes sensor-collection requests onto a bound SensorDataService. enqueue hops to the
 * TaskDispatcher, appends a CollectRequest to a shared deque and starts a bind when no service
 * reference is held. Once sensorService is set, processNext starts one request at a time, guarded
 * by the collecting flag. ServiceCallbackAdapter clears that flag after each result and resumes
 * the queue. A failed bind or a missing context drains the whole queue with an error, so init has
 * to run before the first enqueue or every request fails with context_null.
 */
package com.bytedance.badger.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.bytedance.badger.BadgerLog;
import com.bytedance.badger.utils.TaskDispatcher;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CollectScheduler {
    /**
     * Set once by init; later init calls are ignored, even when they pass a different context.
     */
    private static volatile Context appContext;

    private static final Object lock = new Object();

    /**
     * True while a bind is in flight. The compareAndSet in ensureBoundAndProcess stops a second
     * bind, and a failed bind resets it.
     */
    static final AtomicBoolean binding = new AtomicBoolean(false);
    /**
     * True while the service is running one request, so at most one collection runs at a time.
     */
    static final AtomicBoolean collecting = new AtomicBoolean(false);
    /**
     * Guarded by lock. New requests go to the tail. Requests pushed back because the service was
     * missing or busy go to the head, which keeps their order.
     */
    private static final ArrayDeque<CollectRequest> queue = new ArrayDeque<>();
    /**
     * Non-null means the service is bound and requests can be started.
     */
    static volatile SensorDataService sensorService;

    private static final ServiceConnection connection = new SensorServiceConnection();

    public static void init(Context context) {
        if (context == null) {
            BadgerLog.warn("event_behavior# ", "init ignored: context null");
            return;
        }
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        BadgerLog.warn("event_behavior# ", "init done " + Thread.currentThread().getName());
    }

    /**
     * The caller's thread only posts. The queue work and the binding run on the TaskDispatcher
     * thread, so the method-level synchronized covers just the post.
     */
    public static synchronized void enqueue(final int size, final int delay, final CollectListener listener) {
        TaskDispatcher.getInstance().post(() -> {
            synchronized (lock) {
                queue.addLast(new CollectRequest(size, delay, listener));
            }
            BadgerLog.info("event_behavior# ", "enqueue q=" + queue.size() + " size=" + size + " delay=" + delay + ", " + Thread.currentThread().getName());
            ensureBoundAndProcess();
        });
    }

    /**
     * Binds with BIND_AUTO_CREATE. An exception from bindService is treated the same as a false
     * result.
     */
    private static void bindService(Context context) {
        Intent intent = new Intent(context, SensorDataService.class);
        boolean res = false;
        try {
            res = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable ignored) {
        }
        // On failure the binding flag is cleared, and every queued request gets bind_failed, not
        // just the newest one; both steps are posted back to the dispatcher thread.
        if (!res) {
            TaskDispatcher.getInstance().post(() -> {
                binding.set(false);
                dispatchError("bind_failed");
            });
        }
    }

    static void resumeProcessing() {
        processNext();
    }

    /**
     * Empties the queue one request at a time. The lock is held only for each poll, so listener
     * callbacks run unlocked. A throwing listener does not stop the remaining ones from being
     * notified.
     */
    static void dispatchError(String error) {
        for (; ; ) {
            CollectRequest req;
            synchronized (lock) {
                req = queue.pollFirst();
            }
            if (req == null) {
                break;
            }
            try {
                req.listener.onError(error);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Three cases. If the service is already bound, it processes. If init never supplied a
     * context, it fails all queued requests. Otherwise it starts exactly one bind, and later
     * callers return while binding is true.
     */
    private static void ensureBoundAndProcess() {
        if (sensorService != null) {
            BadgerLog.info("event_behavior# ", "ensureBoundAndProcess# service is ok... " + Thread.currentThread().getName());
            processNext();
            return;
        }
        Context ctx = appContext;
        if (ctx == null) {
            dispatchError("context_null");
            return;
        }
        if (!binding.compareAndSet(false, true)) {
            return;
        }
        bindService(ctx);
    }

    /**
     * Starts at most one request. If the service reference is gone after the poll, the request
     * returns to the head and a rebind is attempted. If another thread won the collecting flag,
     * the request also returns to the head.
     */
    private static void processNext() {
        if (collecting.get()) {
            BadgerLog.warn("event_behavior# ", "processNext# isCollecting return... " + Thread.currentThread().getName());
            return;
        }

        CollectRequest req;
        synchronized (lock) {
            req = queue.pollFirst();

        }
        if (req == null) {
            BadgerLog.warn("event_behavior# ", "queue empty return... " + Thread.currentThread().getName());
            return;
        }
        SensorDataService service = sensorService;
        if (service == null) {
            synchronized (lock) {
                queue.addFirst(req);
            }
            ensureBoundAndProcess();
            return;
        }
        if (!collecting.compareAndSet(false, true)) {
            synchronized (lock) {
                queue.addFirst(req);
            }
            return;
        }
        BadgerLog.info("event_behavior# ", "start collect... " + Thread.currentThread().getName());
        // If startCollecting throws synchronously, the flag is released, this request alone gets
        // collect_failed, and the next queued request is tried through a recursive call.
        try {
            service.startCollecting(req.size, req.delay, new ServiceCallbackAdapter(req));
        } catch (Throwable e) {
            collecting.set(false);
            try {
                req.listener.onError("collect_failed");
            } catch (Throwable ignored) {
            }
            processNext();
        }
    }
}
