/*
 * Turns a Weixin authorization result into login, bind or profile requests keyed by the returned
 * auth code. The nested Factory wraps each adapter in a new delegate. The request methods return
 * early when their adapter is null, reparse the bundle, store a fresh callback and choose an api
 * call from the adapter's mode flags. The cancel methods cancel the stored callback and null the
 * adapter, so later requests of that kind are skipped.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

import java.util.HashMap;

public class WeixinPlatformDelegate extends PlatformDelegate {
    private String authCode;
    private String state;
    private String url;
    private String openId;

    /**
     * Latest callback of each kind, kept for the cancel methods; a repeated request replaces the
     * reference without cancelling the earlier one.
     */
    private PlatformLoginAdapter.LoginCallback mLoginCallback;
    private PlatformBindAdapter.BindCallback mBindCallback;
    private PlatformProfileAdapter.ProfileCallback mProfileCallback;

    /**
     * Only authCode is forwarded by the calls below; all four fields are overwritten on each
     * request, and an absent key leaves its field null.
     */
    private void parseData(Bundle bundle) {
        authCode = bundle.getString("auth_code");
        state = bundle.getString("state");
        url = bundle.getString("url");
        openId = bundle.getString("openId");
    }

    public static class Factory implements IFactory {

        @Override
        public PlatformDelegate createLogin(PlatformLoginAdapter loginAdapter) {
            return new WeixinPlatformDelegate(loginAdapter);
        }

        @Override
        public PlatformDelegate createBind(PlatformBindAdapter bindAdapter) {
            return new WeixinPlatformDelegate(bindAdapter);
        }

        @Override
        public PlatformDelegate createProfile(PlatformProfileAdapter profileAdapter) {
            return new WeixinPlatformDelegate(profileAdapter);
        }
    }

    WeixinPlatformDelegate(PlatformLoginAdapter adapter) {
        super(adapter);
    }

    WeixinPlatformDelegate(PlatformBindAdapter adapter) {
        super(adapter);
    }

    WeixinPlatformDelegate(PlatformProfileAdapter adapter) {
        super(adapter);
    }

    @Override
    void requestLogin(Bundle bundle) {
        if (loginDelegate == null) {
            return;
        }
        parseData(bundle);
        mLoginCallback = loginDelegate.new LoginCallback();
        // In login-and-bind-third-mobile mode the request goes to the bind-mobile login, which
        // also carries the register and change-bind flags; otherwise a plain auth-code login is
        // sent.
        if (loginDelegate.isLoginAndBindThirdMobileMode) {
            if (loginDelegate.isLoginNeedBindMobile) {
                // The extra-parameter map is created on demand, and check_mobile is written into
                // the adapter's own map, so the entry stays for any later call that reuses this
                // adapter.
                if(loginDelegate.mExtendParam == null){
                    loginDelegate.mExtendParam = new HashMap<>();
                }
                loginDelegate.mExtendParam.put("check_mobile","1");
            }
            // The platform name is the literal weixin rather than the adapter's platform field, as
            // in the plain login and both bind calls.
            loginDelegate.api.ssoWithAuthCodeBindMobileLogin(loginDelegate.platformId,
                    "weixin",
                    authCode,
                    null,
                    loginDelegate.isRegisterNeedThirdMobile,
                    loginDelegate.isChangeBind,
                    loginDelegate.mExtendParam,
                    mLoginCallback);
        } else {
            loginDelegate.api.ssoWithAuthCodeLogin(loginDelegate.platformId,
                    "weixin", authCode, 0, loginDelegate.mExtendParam, mLoginCallback);
        }
    }

    @Override
    void requestBind(Bundle bundle) {
        if (bindDelegate == null) {
            return;
        }


        parseData(bundle);
        mBindCallback = bindDelegate.new BindCallback();
        // Bind-with-mobile mode supplies only the platform id, name, auth code and extra
        // parameters, leaving every other slot null or zero; otherwise the ordinary auth-code bind
        // is used.
        if (bindDelegate.isBindPlatformAndThirdMobileMode) {
            bindDelegate.api.bindWithMobile(bindDelegate.platformId, "weixin",
                    authCode, null, null, null, null, 0, null, null, bindDelegate.mExtendParam,
                    mBindCallback);
        } else {
            bindDelegate.api.ssoWithAuthCodeBind(bindDelegate.platformId, "weixin",
                    authCode, 0, bindDelegate.mExtendParam, mBindCallback);
        }
    }

    @Override
    void requestProfile(Bundle bundle) {
        if (profileAdapter == null) {
            return;
        }

        parseData(bundle);
        mProfileCallback = profileAdapter.new ProfileCallback();
        // Unlike login and bind, the platform name here comes from the adapter instead of the
        // fixed weixin string.
        profileAdapter.api.getOauthProfileByCode(profileAdapter.platformId,
                profileAdapter.platform, authCode, 0, profileAdapter.mExtendParam, mProfileCallback);
    }

    @Override
    void cancelLogin() {
        // Cancels the pending callback before nulling loginDelegate, after which requestLogin
        // returns immediately; a repeated call only reassigns null.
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
