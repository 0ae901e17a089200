/*
 * Carries out QQ login, bind and profile requests once QQ authorization succeeds: a factory builds
 * a delegate around one adapter, and the matching request method reads the openid, token and
 * expiry from the bundle, then calls the adapter's api with a callback created from that adapter.
 * Each cancel method stops the pending callback and clears the adapter reference, so a later
 * request of that kind does nothing.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

import com.bytedance.sdk.account.utils.TypeUtils;

/**
 * QQ登录委托
 */
public class QQPlatformDelegate extends PlatformDelegate {

    QQPlatformDelegate(PlatformLoginAdapter adapter) {
        super(adapter);
    }

    QQPlatformDelegate(PlatformBindAdapter adapter) {
        super(adapter);
    }

    QQPlatformDelegate(PlatformProfileAdapter adapter) {
        super(adapter);
    }

    /**
     * The adapters look this factory up by platform in delegateMap; each call returns a new
     * delegate wrapping the given adapter.
     */
    public static class QQLoginFactor implements PlatformDelegate.IFactory {

        @Override
        public PlatformDelegate createLogin(PlatformLoginAdapter adapter) {
            return new QQPlatformDelegate(adapter);
        }

        @Override
        public PlatformDelegate createBind(PlatformBindAdapter adapter) {
            return new QQPlatformDelegate(adapter);
        }

        @Override
        public PlatformDelegate createProfile(PlatformProfileAdapter adapter) {
            return new QQPlatformDelegate(adapter);
        }
    }

    /**
     * Held so the matching cancel method can cancel the request still in flight.
     */
    private PlatformBindAdapter.BindCallback mBindCallback;
    private PlatformLoginAdapter.LoginCallback mLoginCallback;
    private PlatformProfileAdapter.ProfileCallback mProfileCallback;

    private String openId;
    private String accessToken;
    private String expires;
    private long exp;

    private void parseData(Bundle bundle) {
        openId = bundle.getString("openid");
        accessToken = bundle.getString("access_token");
        expires = bundle.getString("expires_in");
        // expires_in arrives as a string; TypeUtils.parseLong converts it with 0 as the fallback
        // value, and exp is what the api calls receive.
        exp = TypeUtils.parseLong(expires, 0);
    }

    @Override
    void requestLogin(Bundle bundle) {
        if(loginDelegate != null) {
            parseData(bundle);
            mLoginCallback = loginDelegate.new LoginCallback();
            // Login passes the fixed platform name "qzone_sns", while bind and profile pass the
            // adapter's own platform.
            loginDelegate.api.ssoWithAccessTokenLogin(loginDelegate.platformId, "qzone_sns", accessToken, exp, loginDelegate.mExtendParam, mLoginCallback);
        }
    }

    @Override
    void requestBind(Bundle bundle) {
        if(bindDelegate != null) {
            parseData(bundle);
            mBindCallback = bindDelegate.new BindCallback();
            bindDelegate.api.ssoWithAccessTokenBind(bindDelegate.platformId, bindDelegate.platform, accessToken, exp, bindDelegate.mExtendParam, mBindCallback);
        }
    }

    @Override
    void requestProfile(Bundle bundle) {
        if(profileAdapter != null) {
            parseData(bundle);
            mProfileCallback = profileAdapter.new ProfileCallback();
            profileAdapter.api.getOauthProfileByAccessToken(profileAdapter.platformId, profileAdapter.platform, accessToken, exp, profileAdapter.mExtendParam, mProfileCallback);
        }
    }

    @Override
    void cancelLogin() {
        if(mLoginCallback != null) {
            mLoginCallback.cancel();
            mLoginCallback = null;
        }

        // Clearing the adapter makes any later requestLogin call on this delegate return without
        // doing anything.
        loginDelegate = null;
    }

    @Override
    void cancelBind() {
        if(mBindCallback != null) {
            mBindCallback.cancel();
            mBindCallback = null;
        }

        bindDelegate = null;
    }

    @Override
    void cancelProfile() {
        if(mProfileCallback != null) {
            mProfileCallback.cancel();
            mProfileCallback = null;
        }
        profileAdapter = null;
    }
}
