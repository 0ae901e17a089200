// Stand-in for the account (passport) SDK's third-party login adapter: the platform's authorisation result goes through
// the platform's delegate to the passport's login; the signed-in user, or the error, goes to the host's callbacks.
package com.bytedance.sdk.account.platform;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.account.CommonCallBack;
import com.bytedance.sdk.account.api.call.UserApiResponse;
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse;

public abstract class PlatformLoginAdapter extends BaseAccountAdapter {
    public boolean isLoginAndBindThirdMobileMode;
    public boolean isLoginNeedBindMobile;
    public boolean isRegisterNeedThirdMobile;
    public boolean isChangeBind;
    public boolean isShareLogin;

    public PlatformLoginAdapter(Context context, String platformId, String platform) {
        super(context, platformId, platform);
    }

    public abstract void onLoginSuccess(UserApiResponse response);

    public abstract void onLoginError(UserApiResponse response);

    @Override
    public void onSuccess(Bundle bundle) {
        PlatformDelegate.IFactory factory = delegateMap.get(platform);
        if (factory != null) {
            factory.createLogin(this).requestLogin(bundle);
        }
    }

    @Override
    public void onError(AuthorizeErrorResponse errorResponse) {
        UserApiResponse response = new UserApiResponse(false, 0);
        setAuthorizeErrorInfo(response, errorResponse);
        onLoginError(response);
    }

    public class LoginCallback extends CommonCallBack<UserApiResponse> {
        @Override
        public void onSuccess(UserApiResponse response) {
            onLoginSuccess(response);
        }

        @Override
        public void onError(UserApiResponse response, int error) {
            onLoginError(response);
        }
    }
}
