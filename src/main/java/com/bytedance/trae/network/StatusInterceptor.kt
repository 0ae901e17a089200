package com.bytedance.trae.network

/**
 * An implementation can veto a disconnect by returning false for its reason.
 */
interface StatusInterceptor {
    /**
     * @param reason Reason given for the disconnect
     * @return true if disconnection is allowed; false if it should be rejected
     */
    fun canDisconnect(reason: String): Boolean

    /**
     * Name of this rule
     */
    fun name(): String
}
