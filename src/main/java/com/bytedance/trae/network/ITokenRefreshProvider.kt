package com.bytedance.trae.network

/**
 * refreshTokenBlocking returns only when the refresh ends, so it holds the calling thread.
 */
public interface ITokenRefreshProvider {

    /** Whether requests to the given host and path are handled by this provider. */
    public fun shouldIntercept(host: String, path: String): Boolean

    /** Whether the token should be refreshed before the request is sent. */
    public fun shouldRefreshBeforeRequest(): Boolean

    /**
     * Refreshes the token synchronously.
     * [rejectedToken] is the token that was rejected.
     */
    public fun refreshTokenBlocking(rejectedToken: String): TokenRefreshResult

    /**
     * Called when the user has to be logged out.
     */
    public fun onLogoutRequired(errorCode: String?, errorMessage: String?)

    /**
     * Identity of the current user.
     */
    public fun getIdentity(): String
}
