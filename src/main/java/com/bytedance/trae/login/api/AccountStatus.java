/*
 * Values that IAccountStatusListener receives, such as LOGGED_IN after a completed sign-in.
 */
package com.bytedance.trae.login.api;

/** A change of the login state that listeners hear of. */
public enum AccountStatus {
    LOGGED_IN,
    LOGGED_OUT,
    LOGGED_FAIL,
}
