/*
 * Implements the DouYinOpenApi entry points for one host activity and client key, passing most
 * work to the superclass f, to registered services or to helpers. Authorization, share,
 * record-page and common-ability requests go to super with an invoke strategy, which defaults to
 * AUTO when none is given. Web authorization first builds a request context, and third-app
 * authorization calls a separate module by reflection. Most capability checks walk the items from
 * h.a for the held activity and strategy and succeed on the first item that passes for an (api
 * type, api version) pair. The activity is held weakly, while the helpers built in the constructor
 * get only the application context.
 */
package com.bytedance.sdk.open.douyin.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.CommonConstants;
import com.bytedance.sdk.open.aweme.authorize.AuthImpl;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.commonbase.RequestContext;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.bytedance.sdk.open.aweme.core.service.OpenExternalAuthService;
import com.bytedance.sdk.open.aweme.core.service.OpenSdkMobileService;
import com.bytedance.sdk.open.aweme.helper.OpenEventHelper;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.bytedance.sdk.open.tt.f;
import com.bytedance.sdk.open.tt.h;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class DouYinOpenApiImpl extends f implements DouYinOpenApi {
    private static final String TAG = "DouYinOpenApiImpl";
    /**
     * Weak, so this object does not keep the activity alive; get() may then return null, and only
     * authorizeInThirdApp checks for that before using it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Second source of authorization support, consulted by isAppSupportAuthorization(boolean) only
     * when its flag is true.
     */
    private final c authHelper;
    /**
     * Used only by preloadAuthorizeWeb.
     */
    private AuthImpl authImpl;
    private String clientKey;
    /**
     * First source checked by isAppSupportAuthorization(boolean); built from the application
     * context.
     */
    private final DouYinCheckHelperImpl checkHelper;
    /**
     * Extras key read by getWapUrlIfAuthByWap to find the web authorize URL in an authorization
     * response.
     */
    public static final String WAP_AUTHORIZE_URL_KEY = "wap_authorize_url";

    public DouYinOpenApiImpl(Activity activity, String clientKey) {
        // The superclass receives the same activity and key before any field here is set.
        super(activity, clientKey);
        this.activityRef = new WeakReference<>(activity);
        Context applicationContext = activity.getApplicationContext();
        this.clientKey = clientKey;
        // The config object is used only to build authHelper and is not kept as a field.
        e clientConfig = new e(clientKey);
        this.authImpl = new AuthImpl(clientKey);
        this.checkHelper = new DouYinCheckHelperImpl(applicationContext);
        this.authHelper = new c(applicationContext, clientConfig);
    }

    @Override // com.bytedance.sdk.open.tt.f
    protected boolean a(Authorization.Request request, RequestContext requestContext) throws JSONException {
        boolean playAuth = false;

        int type = request.authType;
        if (type == 1 || type == 2) {
            OpenSdkMobileService mobileService = OpenServiceManager.getInst().getService(OpenSdkMobileService.class);

            if (mobileService != null && mobileService.authMobile(this.activityRef.get(), this.clientKey, request, requestContext)) {
                playAuth = true;
            } else {
                playAuth = false;
            }
        } else if (type == 3) {
            OpenExternalAuthService authService = OpenServiceManager.getInst().getService(OpenExternalAuthService.class);

            if (authService != null && authService.externalAuth(this.activityRef.get(), this.clientKey, request, requestContext)) {
                playAuth = true;
            } else {
                playAuth = false;
            }
        }
        return playAuth;
    }

    @Override
    public boolean authorize(Authorization.Request request) throws JSONException {
        return authorize(request, CommonConstants.InvokeStrategy.AUTO);
    }

    @Override
    public boolean authorize(Authorization.Request request, CommonConstants.InvokeStrategy invokeStrategy) throws JSONException {
        return super.authorize(request, invokeStrategy);
    }

    @Override
    public boolean authorizeInThirdApp(Authorization.Request request) {
        OpenEventHelper.mobApiInvoke("sdkAuth");

        // This is the one method that gives up early when the weakly held activity is gone.
        Activity activity = activityRef.get();
        if (activity == null) {
            LogUtils.w(TAG, "authorizeInThirdApp: activity is null");
            return false;
        }

        try {
            // The module is reached by name and its static method is called with a null receiver,
            // so it must be on the classpath at runtime. A missing class or method, a failing
            // call, or a null result that fails unboxing is caught below and turns into false.
            Class<?> cls = Class.forName("com.bytedance.sdk.open.aweme.mobile_auth.DouYinMobileAuthApi");
            return (Boolean) cls
                    .getMethod("authorizeInThirdApp", Activity.class, String.class, Authorization.Request.class)
                    .invoke(null, activity, clientKey, request);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

        return false;
    }

    @Override
    public boolean authorizeWeb(Authorization.Request request) {
        OpenEventHelper.mobApiInvoke("web_auth");

        // The context is built here and then marked with the auth_web call point so the superclass
        // step b can tell this path from the others.
        RequestContext requestContext = new RequestContext(a, "opensdk-china-internal", "6.1.3", "douyinapi.DouYinEntryActivity");
        OpenExtraUtils.addCallApiPoint(requestContext.getOpenExtraData(), "auth_web");
        return b(request, requestContext);
    }

    @Override
    public String getSdkVersion() {
        return "6.1.3";
    }

    @Override
    public String getWapUrlIfAuthByWap(Authorization.Response response) {
        OpenEventHelper.mobApiInvoke("getWapUrlIfAuthByWap");

        // Returns null when there is no response, no extras or no such key, so a null result means
        // the authorization did not go through the web.
        if (response == null || response.extras == null || !response.extras.containsKey(WAP_AUTHORIZE_URL_KEY)) {
            return null;
        }

        // A key that is present but maps to null gives an empty string instead of null.
        return response.extras.getString(WAP_AUTHORIZE_URL_KEY, "");
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler iApiEventHandler) {
        return super.handleIntent(intent, iApiEventHandler);
    }

    @Override // com.bytedance.sdk.open.douyin.api.DouYinOpenApi
    public boolean isAppInstalled() {
        // Returns true as soon as one item reports d(), and false when h.a yields none.
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.d()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppSupportAuthorization() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(1, 1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppSupportAuthorization(boolean z) {
        // Short-circuits: a true result from checkHelper skips authHelper, and with z false
        // authHelper is never asked.
        return this.checkHelper.isAppSupportAuthorization() || (z && this.authHelper.isAppSupportAuthorization());
    }

    @Override
    public boolean isAppSupportMixShare() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            // Passes the same pair as isAppSupportShareToImageAlbum, so the two always return the
            // same result.
            if (iOpenApi.a(2, 2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppSupportShare() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(2, 10003)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppSupportShareCardToContact() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(3, 2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppSupportShareToContacts() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(3, 1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppSupportShareToImageAlbum() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(2, 2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppSupportShareToPublish() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(2, 10008)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppSupportVerification() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(1, 6)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShareSupportFileProvider() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(2, 10007)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportApi(int apiType, int apiVersion) {
        return isSupportApi(apiType, apiVersion, CommonConstants.InvokeStrategy.AUTO);
    }

    @Override
    public boolean isSupportApi(int apiType, int apiVersion, CommonConstants.InvokeStrategy invokeStrategy) {
        // Any type outside 1 to 5 is rejected before probing and without logging, so
        // isSupportApi(6, 1) returns false and records no event.
        if (apiType != 1 && apiType != 2 && apiType != 3 && apiType != 4 && apiType != 5) {
            return false;
        }
        boolean result = false;
        for (h iOpenApi : h.a(this.activityRef.get(), invokeStrategy)) {
            // Stops at the first item that supports the pair. For example, with two items where
            // only the second passes for (2, 3), the loop ends there with result true.
            if (iOpenApi.a(apiType, apiVersion)) {
                result = true;
                break;
            }
        }
        // Unlike the fixed-pair checks, this one logs the outcome together with the pair asked
        // about.
        OpenEventHelper.mobApiInvoke("isSupportApi", result, apiType, apiVersion);

        return result;
    }

    @Override
    public boolean isSupportCommonAbility(int i) {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            // The ability number i is turned into an api version by CommonAbility.supportApi and
            // then checked under type 5, the same type isSupportApi accepts last.
            if (iOpenApi.a(5, CommonAbility.supportApi(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportOpenRecordPage() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(4, 1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportShareLunaMusic() {
        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(2, 3)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportSwitchAccount() {
        // Same first-match search as the other checks, but it stops with break rather than an
        // early return.
        boolean result = false;

        for (h iOpenApi : h.a(this.activityRef.get(), CommonConstants.InvokeStrategy.AUTO)) {
            if (iOpenApi.a(1, 9)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean openCommon(CommonAbility.Request request) {
        return openCommon(request, CommonConstants.InvokeStrategy.AUTO);
    }

    @Override
    public boolean openCommon(CommonAbility.Request request, CommonConstants.InvokeStrategy invokeStrategy) {
        return super.openCommon(request, invokeStrategy);
    }

    @Override
    public boolean openRecordPage(OpenRecord.Request request) {
        return openRecordPage(request, CommonConstants.InvokeStrategy.AUTO);
    }

    @Override
    public boolean openRecordPage(OpenRecord.Request request, CommonConstants.InvokeStrategy invokeStrategy) {
        return super.openRecordPage(request, invokeStrategy);
    }

    @Override
    public boolean preloadAuthorizeWeb(Authorization.Request request) {
        // Goes straight to the AuthImpl built with this client key and skips the superclass, so it
        // takes no invoke strategy and no request context.
        return this.authImpl.preloadAuthorizeWeb(this.activityRef.get(), request);
    }

    @Override
    public boolean share(Share.Request request) {
        // Like the other single-argument overloads, this one fixes the strategy to AUTO.
        return share(request, CommonConstants.InvokeStrategy.AUTO);
    }

    @Override
    public boolean share(Share.Request request, CommonConstants.InvokeStrategy invokeStrategy) {
        return super.share(request, invokeStrategy);
    }

    @Override
    public boolean shareToContacts(ShareToContact.Request request) {
        return shareToContacts(request, CommonConstants.InvokeStrategy.AUTO);
    }

    @Override
    public boolean shareToContacts(ShareToContact.Request request, CommonConstants.InvokeStrategy invokeStrategy) {
        // The behaviour of each request type depends entirely on the superclass handling for it.
        return super.shareToContacts(request, invokeStrategy);
    }
}
