/*
 * Turns the result bundle of a TouTiao authorization into an account request keyed by the returned
 * auth code. The nested Factory wraps a login, bind or profile adapter in a new delegate. Each
 * request method returns early when its adapter field is null, reads the bundle, stores a fresh
 * callback and passes the code to the adapter's api. Each cancel method cancels that callback and
 * nulls the adapter field, so a later request of the same kind does nothing.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

public class TouTiaoPlatformDelegate extends PlatformDelegate {
    private String authCode;
    private String state;
    private String grantedPermission;

    /**
     * Each field holds the latest callback of its kind so the cancel methods can reach it; a
     * second request replaces the reference without cancelling the earlier one.
     */
    private PlatformLoginAdapter.LoginCallback mLoginCallback;
    private PlatformBindAdapter.BindCallback mBindCallback;
    private PlatformProfileAdapter.ProfileCallback mProfileCallback;

    /**
     * Overwrites all three fields on every request; Bundle.getString yields null for an absent
     * key, and that null is passed on unchanged as authCode.
     */
    private void parseData(Bundle bundle) {
        authCode = bundle.getString("auth_code");
        state = bundle.getString("state");
        grantedPermission = bundle.getString("grantedPermissions");
    }

    /**
     * Each create method builds a fresh delegate around the one adapter it is given, so a delegate
     * serves only that adapter's kind of request.
     */
    public static class Factory implements IFactory {

        @Override
        public PlatformDelegate createLogin(PlatformLoginAdapter loginAdapter) {
            return new TouTiaoPlatformDelegate(loginAdapter);
        }

        @Override
        public PlatformDelegate createBind(PlatformBindAdapter bindAdapter) {
            return new TouTiaoPlatformDelegate(bindAdapter);
        }

        @Override
        public PlatformDelegate createProfile(PlatformProfileAdapter profileAdapter) {
            return new TouTiaoPlatformDelegate(profileAdapter);
        }
    }

    TouTiaoPlatformDelegate(PlatformBindAdapter adapter) {
        super(adapter);
    }

    TouTiaoPlatformDelegate(PlatformLoginAdapter adapter) {
        super(adapter);
    }

    TouTiaoPlatformDelegate(PlatformProfileAdapter adapter) {
        super(adapter);
    }

    @Override
    void requestLogin(Bundle bundle) {
        if (loginDelegate == null) {
            return;
        }
        parseData(bundle);
        // An inner instance bound to the login adapter, so the api reports its result through that
        // adapter's callback class.
        mLoginCallback = loginDelegate.new LoginCallback();
        // Share login passes the code ahead of the platform id and takes no numeric argument;
        // otherwise the ordinary auth-code login is used.
        if (loginDelegate.isShareLogin) {
            loginDelegate.api.shareLogin(authCode, loginDelegate.platformId,
                    loginDelegate.platform, loginDelegate.mExtendParam, mLoginCallback);
        } else {
            loginDelegate.api.ssoWithAuthCodeLogin(loginDelegate.platformId,
                    loginDelegate.platform, authCode, 0, loginDelegate.mExtendParam, mLoginCallback);
        }
    }

    @Override
    void requestBind(Bundle bundle) {
        if (bindDelegate == null) {
            return;
        }
        parseData(bundle);
        mBindCallback = bindDelegate.new BindCallback();
        bindDelegate.api.ssoWithAuthCodeBind(bindDelegate.platformId,
                bindDelegate.platform, authCode, 0, bindDelegate.mExtendParam, mBindCallback);
    }

    @Override
    void requestProfile(Bundle bundle) {
        if (profileAdapter == null) {
            return;
        }
        parseData(bundle);
        mProfileCallback = profileAdapter.new ProfileCallback();
        profileAdapter.api.getOauthProfileByCode(profileAdapter.platformId,
                profileAdapter.platform, authCode, 0, profileAdapter.mExtendParam, mProfileCallback);
    }

    @Override
    void cancelLogin() {
        // Cancels the pending callback first, then nulls loginDelegate so requestLogin returns at
        // once from then on; calling this twice only reassigns null.
        if (this.mLoginCallback != null) {
            this.mLoginCallback.cancel();
            this.mLoginCallback = null;
        }
        this.loginDelegate = null;
    }

    @Override
    void cancelBind() {
        if (this.mBindCallback != null) {
            this.mBindCallback.cancel();
            this.mBindCallback = null;
        }
        this.bindDelegate = null;
    }

    @Override
    void cancelProfile() {
        if (mProfileCallback != null) {
            mProfileCallback.cancel();
            mProfileCallback = null;
        }
        this.profileAdapter = null;
    }

}
