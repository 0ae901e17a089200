/*
 * Launches a host app for result and pairs its later response with the callback of the call that
 * started it. startOpenApp records a pending request under a random id and a fresh request code,
 * writes the id and the caller's original entry into the intent's callback extras, and names the
 * entry activity as the return target. The launch is posted to the main thread and made through a
 * view-less OpenAppResultFragment. The response comes back via DouYinSDKEntryActivity into
 * handleResp, which reads the id from the response's callback extras, while a RESULT_CANCELED from
 * the fragment resolves the request as cancelled instead. Whichever path removes the pending entry
 * first delivers the callback, and a later arrival for that id is reported as an error event.
 */
package com.bytedance.sdk.open.douyin.impl.openapp.startapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.commonbase.OpenEvent;
import com.bytedance.sdk.open.aweme.helper.OpenEventHelper;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.aweme.utils.ThreadUtils;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.bytedance.sysoptimizer.BadParcelableCrashOptimizer;

import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class OpenAppManager {

    /**
     * onResult receives the host's response, and onCancel fires when the launched activity reports
     * RESULT_CANCELED before any response has arrived.
     */
    public interface OpenAppCallback {
        void onResult(Context context, BaseResp resp);

        void onCancel(Context context);
    }

    private static OpenAppManager instance;

    class PendingRequest {
        public String requestId;
        public int requestCode;
        public String originEntry;
        public String activityClassName;
        public OpenAppCallback callback;
    }

    /**
     * Keyed by the UUID request id that travels through the host app and comes back in
     * callbackExtras.
     */
    private ConcurrentHashMap<String, PendingRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Remembers ids that were already resolved, so a late response can be told apart from one that
     * never matched any request.
     */
    private HashSet<String> removedRequestIds = new HashSet<>();
    /**
     * The first request code handed out is 201, because incrementAndGet increments the counter
     * before returning it.
     */
    private final AtomicInteger requestCodeCounter = new AtomicInteger(200);
    private static final String TAG = "OpenAppManager";
    private static final String KEY_ORIGIN_ENTRY = "dysdk_open_app_origin_entry";
    private static final String KEY_APP_ID = "dysdk_open_app_id";

    // Reads a bundle extra and gives it the app class loader to avoid bad parcelable crashes
    @Proxy("getBundleExtra")
    @TargetClass("android.content.Intent")
    public static Bundle getBundleExtraSafely(Intent intent, String name) {
        Bundle bundleExtra = intent.getBundleExtra(name);
        Context context = BadParcelableCrashOptimizer.getContext();
        // The class loader is set only when both the bundle and the context exist; otherwise the
        // bundle, which may be null, is returned unchanged.
        if (bundleExtra != null && context != null) {
            bundleExtra.setClassLoader(context.getClassLoader());
        }
        return bundleExtra;
    }

    private OpenAppManager() {

    }

    private OpenAppResultFragment getOpenAppResultFragment(Activity activity) {
        if (activity == null) {
            LogUtils.e(TAG, "getOpenAppResultFragment, activity is null");
            return null;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Reuses the fragment attached under the tag, so all launches from one activity share a
        // single callback map.
        OpenAppResultFragment fragment = (OpenAppResultFragment) fragmentManager.findFragmentByTag(OpenAppResultFragment.FRAGMENT_TAG);
        if (fragment == null) {
            boolean activityAlive = isActivityAlive(activity);
            boolean fragmentManagerIsDestroyed = isManagerDestroyed(fragmentManager);
            if (!activityAlive || fragmentManagerIsDestroyed) {
                LogUtils.e(TAG, "getOpenAppResultFragment, active alive" + activityAlive + ", fragmentManagerIsDestroyed" + fragmentManagerIsDestroyed);
                return null;
            }
            fragment = new OpenAppResultFragment();
            // commitNowAllowingStateLoss attaches the fragment synchronously, so the
            // startForResult that follows runs on an attached fragment.
            fragmentManager.beginTransaction().add(fragment, OpenAppResultFragment.FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment;

    }

    /**
     * The wrapper forwards to the given callback and tolerates a null one.
     */
    private OpenAppCallback wrapCallback(final OpenAppCallback callback) {

        return new OpenAppCallback() {
            private boolean invoked = false;

            @Override
            public void onResult(Context context, BaseResp resp) {
                if (invoked) {
                    LogUtils.e(TAG, "repeated callback", new Exception("onNormalCallback"));
                    return;
                }
                if (callback != null) {
                    callback.onResult(context, resp);
                }
            }

            @Override
            public void onCancel(Context context) {
                if (invoked) {
                    LogUtils.e(TAG, "repeated callback", new Exception("onCancel"));
                    return;
                }
                if (callback != null) {
                    callback.onCancel(context);
                }
            }
        };
    }

    /**
     * Every successful removal records the id, which lets handleResp choose between
     * "open_app_has_remove" and "open_app_not_found".
     */
    private PendingRequest removePendingRequest(String requestId) {
        PendingRequest remove = pendingRequests.remove(requestId);
        if (remove != null) {
            removedRequestIds.add(requestId);
        }
        return remove;
    }

    public static OpenAppManager getInstance() {
        if (instance == null) {
            synchronized (OpenAppManager.class) {
                if (instance == null) {
                    instance = new OpenAppManager();
                }
            }
        }
        return instance;
    }

    private void postStartForResult(final Activity activity, final Intent intent, final int requestCode, final OpenAppResultCallback callback) {
        // Fragment transactions and startActivityForResult must run on the main thread, so the
        // whole launch is posted there. When no fragment is available, nothing starts and the
        // request stays pending.
        ThreadUtils.postInMain(new Runnable() {
            @Override
            public void run() {
                OpenAppResultFragment openAppResultFragment = getOpenAppResultFragment(activity);
                if (openAppResultFragment != null) {
                    openAppResultFragment.startForResult(intent, requestCode, callback);
                }

            }
        });

    }

    /**
     * The api name stays empty when resp matches none of the listed response types. resp must be
     * non-null because its error fields are read.
     */
    private void reportRespError(String type, BaseResp resp) {
        String apiName = "";
        if (resp instanceof Authorization.Response) {
            apiName = "auth";
        } else if (resp instanceof Share.Response) {
            apiName = "share";
        } else if (resp instanceof ShareToContact.Response) {
            apiName = "im";
        } else if (resp instanceof OpenRecord.Response) {
            apiName = "open_record";
        } else if (resp instanceof CommonAbility.Response) {
            apiName = "common";
        }
        new OpenEvent.Builder("dysdk_call_host_resp_error")
                .kv("type", type)
                .kv("api_name", apiName)
                .kv("error_code", resp.errorCode)
                .kv("error_msg", resp.errorMsg)
                .build().flush();
    }

    private boolean isManagerDestroyed(FragmentManager fragmentManager) {
        return fragmentManager.isDestroyed();
    }

    private boolean isActivityAlive(Activity activity) {
        boolean activityDestroyed = activity.isDestroyed();
        return !activity.isFinishing() && !activityDestroyed;
    }


    public void startOpenApp(final Activity activity, Intent intent, final OpenAppCallback callback) {
        final OpenAppCallback wrapCallback = wrapCallback(callback);
        PendingRequest request = new PendingRequest();

        request.requestId = UUID.randomUUID().toString();
        // The caller's original entry is captured here because the extra is overwritten with this
        // SDK's entry activity below.
        request.originEntry = intent.getStringExtra("_bytedance_params_from_entry");
        request.activityClassName = DouYinSDKEntryActivity.class.getCanonicalName();
        request.requestCode = requestCodeCounter.incrementAndGet();
        request.callback = wrapCallback;


        pendingRequests.put(request.requestId, request);


        // The intent must carry an explicit component, since the package name is read from it.
        final String packageName = intent.getComponent().getPackageName();



        //放 string: openId,originEntry,启动Activity
        intent.putExtra("_bytedance_params_from_entry", request.activityClassName);


        // Any existing callback extras bundle is reused so the caller's keys survive. handleResp
        // later reads KEY_APP_ID back from resp.callbackExtras.
        Bundle bundle = getBundleExtraSafely(intent, "__aweme_open_sdk_params_callback_extra");
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(KEY_ORIGIN_ENTRY, request.originEntry);
        bundle.putString(KEY_APP_ID, request.requestId);
        intent.putExtra("__aweme_open_sdk_params_callback_extra", bundle);



        postStartForResult(activity, intent, request.requestCode, new OpenAppResultCallback() {
            @Override
            public void onResult(Context context, int requestCode, int resultCode, Intent intent) {
                // Only a cancellation for this request's code counts. Any other result is ignored,
                // because the real answer arrives through handleResp.
                if (requestCode != request.requestCode || resultCode != Activity.RESULT_CANCELED) {
                    return;
                }

                // Only the first removal of this id triggers onCancel, so a response already
                // handled by handleResp yields no second callback.
                if (removePendingRequest(request.requestId) != null) {
                    LogUtils.e(TAG, "startActivity  canceled");
                    if (request.callback != null) {
                        request.callback.onCancel(context);
                    }
                }

                // Reported for every matching cancellation under the "auth" api name, whether or
                // not the request was still pending.
                OpenEventHelper.mobSdkCallHostFail(packageName, "auth");
            }
        });
    }

    public void handleResp(Context context, BaseResp resp) {
        // A response without callbackExtras or an id is dropped after an "open_app_id_empty"
        // report.
        if (resp == null) {
            return;
        }
        Bundle bundle = resp.callbackExtras;
        String openAppId = bundle != null ? bundle.getString(KEY_APP_ID) : null;
        if (TextUtils.isEmpty(openAppId)) {
            LogUtils.e(TAG, "handleResp openAppId is empty");
            reportRespError("open_app_id_empty", resp);
            return;
        }
        PendingRequest remove = removePendingRequest(openAppId);
        if (remove != null) {
            if (remove.callback != null) {
                remove.callback.onResult(context, resp);
            }
        } else {
            LogUtils.e(TAG, "repeated callback", new Exception("handleResp"));
            String type = removedRequestIds.contains(openAppId) ? "open_app_has_remove" : "open_app_not_found";
            reportRespError(type, resp);
        }

    }

    /**
     * Serializes resp into an explicit intent aimed at the given activity class inside the
     * caller's own package. The method returns false for a null argument, failed checkArgs, or an
     * exception from startActivity, and true once the activity is started.
     */
    public boolean sendResponse(Context context, BaseResp resp, String acitivityClassName) {

        if (resp == null || context == null) {
            return false;
        }

        if(!resp.checkArgs()){
            return false;
        }

        Bundle bundle = new Bundle();
        resp.toBundle(bundle);

        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, acitivityClassName));
        intent.putExtras(bundle);
        // With CLEAR_TOP plus SINGLE_TOP, an instance of the target already on the stack receives
        // the intent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
            LogUtils.i(TAG, "sendResponse, type=" + resp.getType() + " errorCode=" + resp.errorCode + " errorMsg=" + resp.errorMsg);
            return true;
        } catch (Exception e) {
        }

        return false;

    }


}
