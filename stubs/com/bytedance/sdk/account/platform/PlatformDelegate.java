// Stand-in for the account (passport) SDK's third-party platform delegate: turns the platform's authorisation result into
// the passport's login, bind or profile call for the one adapter it was made for.
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

public abstract class PlatformDelegate {
    PlatformLoginAdapter loginDelegate;
    PlatformBindAdapter bindDelegate;
    PlatformProfileAdapter profileAdapter;

    PlatformDelegate(PlatformLoginAdapter adapter) {
        loginDelegate = adapter;
    }

    PlatformDelegate(PlatformBindAdapter adapter) {
        bindDelegate = adapter;
    }

    PlatformDelegate(PlatformProfileAdapter adapter) {
        profileAdapter = adapter;
    }

    abstract void requestLogin(Bundle bundle);

    abstract void requestBind(Bundle bundle);

    abstract void requestProfile(Bundle bundle);

    abstract void cancelLogin();

    abstract void cancelBind();

    abstract void cancelProfile();

    public interface IFactory {
        PlatformDelegate createLogin(PlatformLoginAdapter adapter);

        PlatformDelegate createBind(PlatformBindAdapter adapter);

        PlatformDelegate createProfile(PlatformProfileAdapter adapter);
    }
}
