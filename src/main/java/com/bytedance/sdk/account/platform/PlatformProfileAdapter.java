/*
 * Turns a finished third-party authorization into a user-profile request: onSuccess finds the
 * platform's factory, builds a delegate bound to this adapter and hands it the bundle, and
 * ProfileCallback routes the server result to onProfileSuccess or onProfileError.
 */
package com.bytedance.sdk.account.platform;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.account.information.method.oauth_profile.OauthProfileCallback;
import com.bytedance.sdk.account.information.method.oauth_profile.OauthProfileResponse;
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse;

/**
 * <p>
 * 第三方平台授权后获取用户资料。
 */
public abstract class PlatformProfileAdapter extends BaseAccountAdapter implements IPlatformProfileAdapter {

    public PlatformProfileAdapter(Context context, String platformId, String platform) {
        super(context, platformId, platform);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // With no factory registered for this platform, the bundle is dropped and no profile
        // callback fires.
        PlatformDelegate.IFactory iFactory = delegateMap.get(platform);
        if(iFactory != null) {
            PlatformDelegate delegate = iFactory.createProfile(this);
            delegate.requestProfile(bundle);
        }
    }

    @Override
    public void onError(AuthorizeErrorResponse errorResponse) {
        // Authorization failures never reach the server; a failed response with code 10025 carries
        // the platform's error details.
        OauthProfileResponse response = new OauthProfileResponse(false, 10025);
        setAuthorizeErrorInfo(response, errorResponse);
        onProfileError(response);
    }

    protected class ProfileCallback extends OauthProfileCallback {

        @Override
        public void onSuccess(OauthProfileResponse response) {
            PlatformProfileAdapter.this.onProfileSuccess(response);
        }

        @Override
        public void onError(OauthProfileResponse response, int error) {
            PlatformProfileAdapter.this.onProfileError(response);
        }
    }
}
