/*
 * Registered through ILoginService to hear each AccountStatus change.
 */
package com.bytedance.trae.login.api;

/** Told of each login state change, with the login module's message for it. */
public interface IAccountStatusListener {
    void onAccountStatusChanged(AccountStatus status, String message);
}
