/*
 * Wraps the caller's listener for one CollectRequest. After the service reports a result or an
 * error, it releases CollectScheduler's collecting flag and resumes the queue on the
 * TaskDispatcher, so the next request can start.
 */
package com.bytedance.badger.service;

import com.bytedance.badger.BadgerLog;
import com.bytedance.badger.utils.TaskDispatcher;

import org.json.JSONObject;

final class ServiceCallbackAdapter implements CollectListener {
    final CollectRequest request;

    ServiceCallbackAdapter(CollectRequest request) {
        this.request = request;
    }

    /**
     * The result reaches the listener through a post, so the catch covers only the logging and the
     * post. The finally block always posts the flag reset and the next request.
     */
    @Override
    public void onCompleted(final JSONObject result) {
        try {
            BadgerLog.info("event_behavior# ", "collect complete... " + Thread.currentThread().getName());
            TaskDispatcher.getInstance().post(() -> request.listener.onCompleted(result));
        } catch (Throwable e) {
            BadgerLog.warn("event_behavior# ", "callback onCompleted failed: " + e.getMessage());
        } finally {
            TaskDispatcher.getInstance().post(() -> {
                CollectScheduler.collecting.set(false);
                CollectScheduler.resumeProcessing();
            });
        }
    }

    /**
     * Unlike onCompleted, this calls the listener's onError directly on the calling thread. A
     * throwing listener is logged, and the queue still resumes.
     */
    @Override
    public void onError(String error) {
        try {
            request.listener.onError(error);
        } catch (Throwable e) {
            BadgerLog.warn("event_behavior# ", "callback onError failed: " + e.getMessage());
        } finally {
            TaskDispatcher.getInstance().post(() -> {
                CollectScheduler.collecting.set(false);
                CollectScheduler.resumeProcessing();
            });
        }
    }
}
