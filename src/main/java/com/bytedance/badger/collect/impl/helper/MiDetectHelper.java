/*
 * Wraps a bound Android service in the Xiaomi security center. init stores the context, app id and
 * key and starts the bind; the connection callback publishes the service proxy and wakes callers
 * blocked in waitForBindService; each query method then sends the common-parameter JSON to the
 * service with a wrapped callback. All state is static and shared between threads, with mBinding
 * and mBound as volatile flags and serviceBindLock for waiting. Queries need init to have run
 * first, and release unbinds.
 */
package com.bytedance.badger.collect.impl.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bytedance.badger.collect.impl.vendor.xiaomi.IMiSafetyDetectCallback;
import com.bytedance.badger.collect.impl.vendor.xiaomi.IMiSafetyDetectServer;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MiDetectHelper 是一个小米 SDK 的工具类。
 * <p>
 * 用于查询小米终端安全相关的内容
 */
public final class MiDetectHelper {

    private static final String TAG = "MiDetectHelper# ";

    public static final String DOUYIN_APP_ID = "YOUR_MI_APP_ID";
    public static final String DOUYIN_APP_KEY = "YOUR_MI_APP_KEY";

    /**
     * Filled only while empty, so the first non-empty id and key passed to init stay for the life
     * of the process.
     */
    private static String mAppId = "";
    private static String mAppKey = "";

    /**
     * Published by the connection worker thread and cleared on disconnect or binder death; query
     * methods report onFailure when it is null.
     */
    private static volatile IMiSafetyDetectServer mSafetyDetectServer;
    /**
     * Becomes true as soon as bindService accepts the request, before the proxy arrives, and again
     * in the connection callback even if obtaining the proxy failed.
     */
    private static volatile boolean mBound;
    /**
     * True from the bind attempt until connection, disconnection or bind failure; callers wait on
     * serviceBindLock only while it is true.
     */
    private static volatile boolean mBinding;
    private static Throwable mBindServiceError;
    private static Context mContext;
    private static final Object serviceBindLock = new Object();
    /**
     * Milliseconds a caller waits for the connection in its single wait call.
     */
    private static final long SERVICE_WAIT_TIMEOUT = 8000L;

    private static final ServiceConnection mSafetyServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder service) {
            // Proxy lookup and death registration run on a new thread, whose finally block updates
            // the flags and wakes waiters whatever the outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSafetyDetectServer = IMiSafetyDetectServer.Stub.asInterface(service);
                        if (mSafetyDetectServer == null) {
                            // Caught by the empty catch below, so a null proxy just leaves
                            // mSafetyDetectServer null and callers get the service is null
                            // failure.
                            throw new RuntimeException("service is null");
                        }
                        service.linkToDeath(new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                handleBinderDied();
                            }
                        }, 0);
                    } catch (Exception e) {
                    } finally {
                        mBound = true;
                        mBinding = false;
                        synchronized (serviceBindLock) {
                            serviceBindLock.notifyAll();
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Waiters woken here see mBound false and fail with the bind-after-timeout error.
            mBound = false;
            mBinding = false;
            mSafetyDetectServer = null;
            synchronized (serviceBindLock) {
                serviceBindLock.notifyAll();
            }
        }

        // Clears state without notifying; later queries find mBinding and mBound false and fail at
        // once until init binds again.
        private void handleBinderDied() {
            mBound = false;
            mBinding = false;
            mSafetyDetectServer = null;
        }
    };

    /**
     * 回调函数，用于获取接口返回的结果或错误信息
     */
    public interface DetectCallback {
        /**
         * 返回结果或错误码
         *
         * @param value 返回的数据。由于不同接口返回的数据是不同的，所以采用 String 类型。
         * @param error 返回的错误码
         */
        void onResult(String value, int error);

        /**
         * 绑定服务失败或者调用接口时抛出异常的回调函数
         *
         * @param throwable 异常信息
         */
        void onFailure(Throwable throwable);
    }

    /**
     * Keeps each AIDL stub strongly reachable until its result arrives. Entries compare by key and
     * value, and a stub compares by identity, so the same DetectCallback used twice gives two
     * distinct entries.
     */
    private static final Set<Map.Entry<DetectCallback, IMiSafetyDetectCallback.Stub>> mAidlCallbackRef = Collections.newSetFromMap(
            new ConcurrentHashMap<Map.Entry<DetectCallback, IMiSafetyDetectCallback.Stub>, Boolean>());

    /**
     * 返回公共参数
     * 包括 PACKAGE_NAME,APP_KEY,APP_ID
     */
    private static String getCommonParams() {
        return getCommonParamsJson().toString();
    }

    /**
     * 返回公共参数的 Json
     */
    private static JSONObject getCommonParamsJson() {
        JSONObject common = new JSONObject();
        try {
            // Needs init to have set mContext; before that this dereferences null.
            common.put("PACKAGE_NAME", mContext.getPackageName());
            common.put("APP_KEY", mAppKey);
            common.put("APP_ID", mAppId);
        } catch (JSONException ignore) {
        }
        return common;
    }

    /**
     * 获取小米安全中心服务的版本号
     *
     * @return 若小米安全中心服务不存在或未声明版本号则返回0。
     */
    public static int getSafetyDetectServerVersion(Context context) {
        try {
            // A missing package throws inside the try and yields 0.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo("com" +
                    ".miui.securitycenter", PackageManager.GET_META_DATA);
            Bundle bundle = pkgInfo.applicationInfo.metaData;
            if (bundle != null && bundle.containsKey("com.xiaomi.security.xsof.service.version")) {
                return bundle.getInt("com.xiaomi.security.xsof.service.version");
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    /**
     * 必须先进行初始化操作才能调用服务的其他方法
     *
     * @param context Context实例
     * @param appId   appId
     * @param appKey  appKey
     * @return 若返回true表明可以调用服务。
     */
    public synchronized static boolean init(Context context, String appId, String appKey) {
        // The first context and credentials win; later calls only retry the bind.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = appId;
        }
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = appKey;
        }
        // true means the bind was accepted or already done, not that the proxy has arrived.
        return bindMiSafetyService(mContext);
    }

    private static boolean bindMiSafetyService(Context context) {
        if (mBound) {
            return true;
        }
        try {
            // Set before bindService so a query issued meanwhile waits for the connection.
            mBinding = true;
            Intent intent = new Intent("com.xiaomi.security.xsof.SAFETY_DETECT_SERVICE");
            intent.setPackage("com.miui.securitycenter");
            mBound = context.bindService(intent, mSafetyServiceConn, Context.BIND_AUTO_CREATE);
            if (!mBound) {
                throw new BindServiceException("bind service failed");
            }
            return true;
        } catch (Exception e) {
            mBinding = false;
            mBindServiceError = e;
            mBound = false;
            mSafetyDetectServer = null;
            return false;
        }
    }

    /**
     * 获取设备的 Trust 状态。
     *
     * @param nonce    nonce
     * @param callback 回调函数，获取返回结果或错误。
     */
    public static void getTrustDeviceStatus(String nonce, DetectCallback callback) {
        // Uses service version 2 instead of reading getSafetyDetectServerVersion.
        getTrustDeviceStatus(2, nonce, callback);
    }

    public static void getTrustDeviceStatus(int serverVersion, String nonce,
                                            DetectCallback callback) {
        // Returns without calling the callback when init has not run.
        if (mContext == null) {
            // MiDetectHelper 未进行初始化
            return;
        }
        // On false, waitForBindService has already called onFailure.
        if (!waitForBindService(callback)) {
            return;
        }
        String commonParams = getCommonParams();
        if (mSafetyDetectServer != null) {
            try {
                mSafetyDetectServer.getTrustDeviceStatusInfo(commonParams, nonce, serverVersion,
                        asAidlCallback(callback));
            } catch (Throwable e) {
                callback.onFailure(e);
            }
        } else {
            callback.onFailure(new BindServiceException("service is null", mBindServiceError));
        }
    }

    /**
     * 获取风险应用列表。
     *
     * @param callback 回调函数，获取返回结果或错误。
     */
    public static void getRiskApps(DetectCallback callback) {
        if (mContext == null) {
            // MiDetectHelper 未进行初始化
            return;
        }
        if (!waitForBindService(callback)) {
            return;
        }
        if (mSafetyDetectServer != null) {
            try {
                mSafetyDetectServer.getRiskAppList(getCommonParams(), asAidlCallback(callback));
            } catch (Throwable e) {
                callback.onFailure(e);
            }
        } else {
            callback.onFailure(new BindServiceException("service is null", mBindServiceError));
        }
    }

    /**
     * 获取模拟点击检测结果。
     *
     * @param timestamp 时间戳
     * @param callback  回调函数，获取返回结果或错误。
     */
    public static void getSimulatedTouchDetectResult(long timestamp, DetectCallback callback) {

        // No mContext check here: before any init, mBound is false, so waitForBindService reports
        // failure instead of returning silently.
        if (!waitForBindService(callback)) {
            return;
        }
        if (mSafetyDetectServer != null) {
            try {
                mSafetyDetectServer.getSimulatedTouchResult(getCommonParams(),
                        timestamp, asAidlCallback(callback));
            } catch (Throwable e) {
                callback.onFailure(e);
            }
        } else {
            callback.onFailure(new BindServiceException("service is null", mBindServiceError));
        }
    }

    private static boolean waitForBindService(DetectCallback callback) {
        // Waits once, for up to 8000 ms or until notified. If the bind was accepted but no
        // connection arrived in that time, mBound is still true, the method returns true, and the
        // caller then fails with service is null.
        if (mBinding) {
            synchronized (serviceBindLock) {
                try {
                    serviceBindLock.wait(SERVICE_WAIT_TIMEOUT);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    callback.onFailure(new BindServiceException("wait for bind service interrupted", e));
                    return false;
                }
            }
        }
        if (!mBound) {
            callback.onFailure(new BindServiceException("bind service failed after timeout", mBindServiceError));
            return false;
        }
        return true;
    }

    /**
     * 将用户提供的回调函数封装为底层服务可调用的回调函数，并保持引用，
     * 在接口返回结果后自动remove
     */
    public static IMiSafetyDetectCallback.Stub asAidlCallback(final DetectCallback callback) {

        // The wrapper forwards to the user callback, then removes its own entry by rebuilding the
        // same key/value pair so equality matches.
        final IMiSafetyDetectCallback.Stub callbackWrapper = new IMiSafetyDetectCallback.Stub() {
            @Override
            public void onResult(String value, int error) throws RemoteException {
                callback.onResult(value, error);
                mAidlCallbackRef.remove(new AbstractMap.SimpleImmutableEntry<>(callback, this));
            }
        };

        // Registered before the stub is handed to the service.
        mAidlCallbackRef.add(new AbstractMap.SimpleImmutableEntry<>(callback, callbackWrapper));

        return callbackWrapper;
    }

    /**
     * Unbind MiSafetyDetect service
     */
    public static void release(Context context) {
        unbindMiSafetyService(context);
    }

    private static void unbindMiSafetyService(Context context) {
        // Does nothing unless bound; failures from unbindService are ignored, and mContext, mAppId
        // and mAppKey are kept so init can bind again.
        if (mBound) {
            try {
                context.unbindService(mSafetyServiceConn);
            } catch (Exception e) {
            }
            mBound = false;
        }
    }

    public static class BindServiceException extends RuntimeException {

        public BindServiceException(String detailMessage) {
            super(detailMessage);
        }

        public BindServiceException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
