/*
 * ResultReceiver that takes the asynchronous answer to the binder transaction made by
 * OppoIdHelper. It shares the completed flag with the timeout task and with postError, so only the
 * first of reply, timeout or error reaches the callback. A reply that arrives later is logged and
 * dropped.
 */
package com.bytedance.badger.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.bytedance.badger.BadgerLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class OaidReceiver extends ResultReceiver {
    final OppoIdHelper helper;
    final AtomicBoolean completed;
    final Runnable timeoutTask;
    final OaidCallback callback;

    OaidReceiver(OppoIdHelper helper, Handler handler, AtomicBoolean completed, Runnable timeoutTask, OaidCallback callback) {
        super(handler);
        this.helper = helper;
        this.completed = completed;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (!completed.compareAndSet(false, true)) {
            BadgerLog.warn("OppoIDHelper", "fetch# onReceiveResult completed, code=" + resultCode);
            return;
        }
        // The reply won the race, so the pending timeout is cancelled.
        helper.handler.removeCallbacks(timeoutTask);
        // A reply without the expected key is reported using the remote side's own result code,
        // and a JSON parse failure becomes -9006. A missing message field yields an empty OAID,
        // which is still reported as success.
        if (resultData != null && resultData.containsKey(OppoIdHelper.receiverKey)) {
            String result = resultData.getString(OppoIdHelper.receiverKey);
            try {
                JSONObject json = new JSONObject(result);
                String oaid = json.optString(OppoIdHelper.messageKey, "");
                callback.onSuccess(oaid);
            } catch (Exception e) {
                callback.onFailure(new OaidError(-9006, e.toString(), null));
            }
        } else {
            callback.onFailure(new OaidError(resultCode, null, null));
        }
    }
}
