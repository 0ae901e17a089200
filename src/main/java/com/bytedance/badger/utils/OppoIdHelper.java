/*
 * Fetches an OAID from a content provider whose authority, method and keys are resolved once at
 * class load through BadgerCore. fetch arms a 15-second timeout on the handler and runs
 * queryProvider on a single background thread. queryProvider checks that the provider exists,
 * calls it to obtain a binder, then sends a JSON request together with an OaidReceiver in one
 * binder transaction. The answer arrives later through OaidReceiver, while each failure on the way
 * goes through postError. A per-fetch AtomicBoolean ensures the callback fires once.
 */
package com.bytedance.badger.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.bytedance.badger.BadgerCore;
import com.bytedance.badger.BadgerLog;
import com.bytedance.badger.metrics.TraceInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoIdHelper {
    private final Context context;
    /**
     * Package-visible so OaidReceiver can cancel the timeout. The timeout, error callbacks and
     * receiver results are all delivered through it.
     */
    final Handler handler;
    /**
     * A single thread, so provider queries from several fetch calls run one after another.
     */
    private final ExecutorService executor;

    private static final String methodName;
    private static final String binderKey;
    static final String receiverKey;
    static final String messageKey;
    private static final String interfaceToken;
    private static final String authority;

    static {
        // Only authority is checked for emptiness later; the other names are used as they are.
        methodName = BadgerCore.Companion.getObfString(4591701751826633333L);
        binderKey = BadgerCore.Companion.getObfString(499258746835499160L);
        receiverKey = BadgerCore.Companion.getObfString(140104886783029028L);
        messageKey = BadgerCore.Companion.getObfString(5372051355457042561L);
        interfaceToken = BadgerCore.Companion.getObfString(3414208604256781984L);
        authority = BadgerCore.Companion.getObfString(5052738312073177432L);
    }

    /**
     * appId and appKey are not used. The request below always sends the literal "1" for both.
     */
    public OppoIdHelper(Context context, Handler handler, String appId, String appKey) {
        this.context = context;
        this.handler = handler;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The first caller to flip completed wins, and later callers are logged and dropped. The
     * timeout task passes null because it has already fired, so there is nothing to remove.
     */
    private void postError(AtomicBoolean completed, OaidCallback callback, OaidError error, Runnable timeoutTask) {
        if (!completed.compareAndSet(false, true)) {
            BadgerLog.warn("OppoIDHelper", "postError# ignored (already completed), code=" + error.code);
            return;
        }
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        handler.post(() -> callback.onFailure(error));
    }

    /**
     * Each call gets its own completed flag, so overlapping fetches do not interfere with each
     * other.
     */
    public void fetch(OaidCallback callback) {
        final AtomicBoolean completed = new AtomicBoolean(false);
        BadgerLog.info("OppoIDHelper", "fetch# start thread=" + Thread.currentThread().getName());

        // If neither the reply nor an error arrives within the delay, this posts error -9007 with
        // message "timeout".
        Runnable timeout = () -> postError(completed, callback, new OaidError(-9007, "timeout", null), null);
        ResultReceiver receiver = new OaidReceiver(this, handler, completed, timeout, callback);
        // 15 * 1000 = 15000 ms.
        long timeoutMs = (long) 15 * 1000L;
        handler.postDelayed(timeout, timeoutMs);
        executor.execute(() -> queryProvider(receiver, completed, callback, timeout));
    }

    /**
     * Runs on the executor thread. The error codes are -9001 for no authority or provider, -9002
     * when the call throws, -9003 for a null bundle, -9004 for no binder and -9005 when the
     * transaction fails. Success is reported only by the receiver.
     */
    private void queryProvider(ResultReceiver receiver, AtomicBoolean completed, OaidCallback callback, Runnable timeoutTask) {
        String authority = OppoIdHelper.authority;
        if (authority.isEmpty()) {
            postError(completed, callback, new OaidError(-9001, "authority is empty", null), timeoutTask);
            return;
        }
        Uri authorityUri = new Uri.Builder().scheme("content").authority(authority).build();
        PackageManager packageManager = context.getPackageManager();
        boolean providerAvailable;
        String sAuthority = authorityUri.getAuthority();
        if (sAuthority == null || sAuthority.isEmpty()) {
            BadgerLog.warn("OppoIDHelper", "isProviderAvailable# authority is empty");
            providerAvailable = false;
        } else {
            // resolveContentProvider with flags 0 returns null when no provider matches, which
            // becomes error -9001.
            ProviderInfo info = packageManager.resolveContentProvider(sAuthority, 0);
            providerAvailable = info != null;
        }
        if (!providerAvailable) {
            postError(completed, callback, new OaidError(-9001, "provider not found", null), timeoutTask);
            return;
        }
        Bundle result;
        try {
            // Calls the provider method with an empty argument and empty extras. The returned
            // bundle must carry a binder under binderKey.
            result = context.getContentResolver().call(authorityUri, methodName, "", Bundle.EMPTY);
        } catch (Throwable throwable) {
            postError(completed, callback, new OaidError(-9002, throwable.getMessage(), throwable), timeoutTask);
            return;
        }
        if (result == null) {
            postError(completed, callback, new OaidError(-9003, "call returned null bundle", null), timeoutTask);
            return;
        }
        IBinder binder = result.getBinder(binderKey);
        if (binder == null) {
            postError(completed, callback, new OaidError(-9004, "binder is null", null), timeoutTask);
            return;
        }
        String packageName = context.getPackageName();
        // Only the level of a TraceInfo built from an empty string goes into the request.
        TraceInfo traceInfo = new TraceInfo("");

        JSONObject data = new JSONObject();
        try {
            data.putOpt("bizAppId", "1");
            data.putOpt("bizAppKey", "1");
            data.putOpt("pkgName", packageName);
            data.putOpt("pkgVersion", "1.0");
            data.putOpt("sdkVersion", "0.2.0-rc.32");
            JSONObject traceInfoObj = new JSONObject();
            traceInfoObj.putOpt("level", traceInfo.getLevel());
            data.putOpt("traceInfo", traceInfoObj);
        } catch (JSONException e) {
        }
        // The whole JSON object travels in the parcel as a single string.
        String message = data.toString();

        // The result arrives asynchronously through the ResultReceiver written into the parcel
        Parcel data2 = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The remote side reads fields in this order: interface token, int 1, int -1007, the
            // JSON message, two empty strings, then a presence flag of 1 or 0, followed by the
            // receiver when it is present.
            data2.writeInterfaceToken(interfaceToken);
            data2.writeInt(1);
            data2.writeInt(-1007);
            data2.writeString(message);
            data2.writeString("");
            data2.writeString("");
            if (receiver != null) {
                data2.writeInt(1);
                // Writing the ResultReceiver into the parcel lets the remote process send its
                // answer back to onReceiveResult.
                receiver.writeToParcel(data2, 0);
            } else {
                data2.writeInt(0);
            }
            // Transaction code 1 with flags 0 waits for the reply. readException rethrows any
            // exception the remote side wrote, which the catch turns into -9005.
            binder.transact(1, data2, reply, 0);
            reply.readException();
        } catch (Throwable throwable) {
            postError(completed, callback, new OaidError(-9005, throwable.getMessage(), throwable), timeoutTask);
        } finally {
            // Both parcels are recycled whether or not the transaction succeeded.
            reply.recycle();
            data2.recycle();
        }
    }


    /**
     * shutdownNow tries to interrupt a running query and drops queued ones. Their fetches then end
     * only through the timeout, and later execute calls are rejected.
     */
    public void shutdown() {
        executor.shutdownNow();
    }
}
