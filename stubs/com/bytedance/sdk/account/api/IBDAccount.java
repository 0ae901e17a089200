// Stand-in for the account (passport) SDK's account state interface: who is signed in, and listeners for account events.
package com.bytedance.sdk.account.api;

public interface IBDAccount {
    boolean isLogin();

    long getUserId();

    String getSecUserId();

    void addListener(BDAccountEventListener listener);

    void removeListener(BDAccountEventListener listener);
}
