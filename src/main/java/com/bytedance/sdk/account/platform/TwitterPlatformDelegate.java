/*
 * Turns a Twitter authorization result into account requests that send an access token and secret
 * instead of an auth code. The nested Factory wraps a login, bind or profile adapter in a new
 * delegate. Each request method returns early when its adapter field is null, reads the bundle,
 * stores a fresh adapter-bound callback and calls the matching access-token api. Each cancel
 * method cancels the stored callback and nulls both it and the adapter field, so later requests of
 * that kind are ignored.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

class TwitterPlatformDelegate extends PlatformDelegate {
    private String authToken;
    private String id;
    private String userName;
    private String secret;

    /**
     * Latest callback of each kind, kept for the cancel methods; a repeated request overwrites the
     * reference without cancelling the earlier callback.
     */
    private PlatformLoginAdapter.LoginCallback mLoginCallback;
    private PlatformBindAdapter.BindCallback mBindCallback;
    private PlatformProfileAdapter.ProfileCallback mProfileCallback;

    /**
     * Reads all four strings on every request, replacing earlier values; only authToken and secret
     * reach the api calls, and a missing key gives null.
     */
    private void parseData(Bundle bundle) {
        authToken = bundle.getString("auth_token");
        id = bundle.getString("id");
        userName = bundle.getString("user_name");
        secret = bundle.getString("secret");
    }

    /**
     * Each create method wraps the given adapter in a new delegate, so one delegate handles only
     * one kind of request.
     */
    static class Factory implements IFactory {

        @Override
        public PlatformDelegate createLogin(PlatformLoginAdapter loginAdapter) {
            return new TwitterPlatformDelegate(loginAdapter);
        }

        @Override
        public PlatformDelegate createBind(PlatformBindAdapter bindAdapter) {
            return new TwitterPlatformDelegate(bindAdapter);
        }

        @Override
        public PlatformDelegate createProfile(PlatformProfileAdapter profileAdapter) {
            return new TwitterPlatformDelegate(profileAdapter);
        }
    }

    TwitterPlatformDelegate(PlatformBindAdapter adapter) {
        super(adapter);
    }

    TwitterPlatformDelegate(PlatformLoginAdapter adapter) {
        super(adapter);
    }

    TwitterPlatformDelegate(PlatformProfileAdapter adapter) {
        super(adapter);
    }

    @Override
    void requestLogin(Bundle bundle) {
        if (loginDelegate == null) {
            return;
        }
        parseData(bundle);
        mLoginCallback = loginDelegate.new LoginCallback();
        // Token and secret are sent as a pair right after the platform, the same order the bind
        // and profile calls below use.
        loginDelegate.api.ssoWithAccessTokenLogin(loginDelegate.platformId, loginDelegate.platform, authToken, secret,
                0, loginDelegate.mExtendParam, mLoginCallback);
    }

    @Override
    void requestBind(Bundle bundle) {
        if (bindDelegate == null) {
            return;
        }
        parseData(bundle);
        mBindCallback = bindDelegate.new BindCallback();
        bindDelegate.api.ssoWithAccessTokenBind(bindDelegate.platformId, bindDelegate.platform, authToken, secret,
                0, bindDelegate.mExtendParam, mBindCallback);
    }

    @Override
    void requestProfile(Bundle bundle) {
        if (profileAdapter == null) {
            return;
        }
        parseData(bundle);
        mProfileCallback = profileAdapter.new ProfileCallback();
        profileAdapter.api.getOauthProfileByAccessToken(profileAdapter.platformId, profileAdapter.platform, authToken,
                secret, 0, profileAdapter.mExtendParam, mProfileCallback);
    }

    @Override
    void cancelLogin() {
        // The callback is cancelled before loginDelegate is nulled; afterwards requestLogin
        // returns at once, and a second cancelLogin only reassigns null.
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
