// Stand-in for the account (passport) SDK's third-party bind adapter: the platform's authorisation result goes through
// the platform's delegate to the passport's bind for the signed-in account; the answer goes to the host's callbacks.
package com.bytedance.sdk.account.platform;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.account.CommonCallBack;
import com.bytedance.sdk.account.api.call.UserApiResponse;
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse;

public abstract class PlatformBindAdapter extends BaseAccountAdapter {
    public boolean isBindPlatformAndThirdMobileMode;

    public PlatformBindAdapter(Context context, String platformId, String platform) {
        super(context, platformId, platform);
    }

    public abstract void onBindSuccess(UserApiResponse response);

    public abstract void onBindError(UserApiResponse response);

    @Override
    public void onSuccess(Bundle bundle) {
        PlatformDelegate.IFactory factory = delegateMap.get(platform);
        if (factory != null) {
            factory.createBind(this).requestBind(bundle);
        }
    }

    @Override
    public void onError(AuthorizeErrorResponse errorResponse) {
        UserApiResponse response = new UserApiResponse(false, 0);
        setAuthorizeErrorInfo(response, errorResponse);
        onBindError(response);
    }

    public class BindCallback extends CommonCallBack<UserApiResponse> {
        @Override
        public void onSuccess(UserApiResponse response) {
            onBindSuccess(response);
        }

        @Override
        public void onError(UserApiResponse response, int error) {
            onBindError(response);
        }
    }
}
