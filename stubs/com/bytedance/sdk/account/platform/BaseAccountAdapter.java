// Stand-in for the account (passport) SDK's third-party adapter base: the platform's authorisation callback, with the
// platform app id and name, the extra request params, the platform API and the delegate factory of each platform.
package com.bytedance.sdk.account.platform;

import android.content.Context;

import com.bytedance.sdk.account.api.call.BaseApiResponse;
import com.bytedance.sdk.account.impl.BDAccountPlatformImpl;
import com.bytedance.sdk.account.platform.base.AuthorizeCallback;
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAccountAdapter implements AuthorizeCallback {
    static final Map<String, PlatformDelegate.IFactory> delegateMap = new HashMap<>();

    static {
        delegateMap.put("weixin", new WeixinPlatformDelegate.Factory());
        delegateMap.put("qzone_sns", new QQPlatformDelegate.QQLoginFactor());
        delegateMap.put("toutiao", new TouTiaoPlatformDelegate.Factory());
        delegateMap.put("twitter", new TwitterPlatformDelegate.Factory());
    }

    public final String platformId;
    public final String platform;
    public final BDAccountPlatformImpl api = BDAccountPlatformImpl.instance();
    public Map<String, String> mExtendParam;

    public BaseAccountAdapter(Context context, String platformId, String platform) {
        this.platformId = platformId;
        this.platform = platform;
    }

    /** The platform's own error code and message go on the failed answer. */
    protected void setAuthorizeErrorInfo(BaseApiResponse response, AuthorizeErrorResponse error) {
        if (error == null) {
            return;
        }
        response.errorMsg = error.platformErrorMsg;
        response.mDetailErrorMsg = error.platformErrorMsg;
        try {
            response.mDetailErrorCode = Integer.parseInt(error.platformErrorCode);
        } catch (NumberFormatException e) {
            response.mDetailErrorCode = -1;
        }
    }
}
