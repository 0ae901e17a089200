/*
 * Callback for visitor login state changes, with a count of session id changes.
 */
package com.bytedance.sdk.account.visitor

interface IVisitorLoginStatusListener {
    fun onLoginStatusChanged(isLogin: Boolean, sessionIdChangedCount: Int)
}
