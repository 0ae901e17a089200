package com.ss.android.token

import com.bytedance.sdk.account.impl.SessionMessage

/**
 * Holds the logout scene together with its concrete source and session message.
 */
class LogoutContent(val logoutScene: String) {
    /**
     * Both fields are filled in after construction and may stay null.
     */
    var concreteFrom: String? = null
    var sessionMessage: SessionMessage? = null
}
