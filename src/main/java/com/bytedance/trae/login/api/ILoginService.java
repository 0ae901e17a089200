/*
 * The login module's public face: it gives the current account and session token, lets listeners
 * register for AccountStatus changes, and signs out. ForceLogoutUtils calls logout with force true
 * and no callback.
 */
package com.bytedance.trae.login.api;

/** The login module's service, found through the service locator: the signed-in account and its changes. */
public interface ILoginService {
    /** The signed-in account, or null when nobody is signed in. */
    AccountInfo getAccountInfo();

    /** The session token of the signed-in account. */
    String getXTToken();

    void registerAccountStatusChangeListener(IAccountStatusListener listener, boolean notifyCurrentStatus);

    void unregisterAccountStatusChangeListener(IAccountStatusListener listener);

    /** Signs out the account (force: without asking first); the reason names why. */
    void logout(boolean force, IAccountCallback callback, String reason);
}
