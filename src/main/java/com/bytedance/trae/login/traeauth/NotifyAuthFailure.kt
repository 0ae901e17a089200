/*
 * Forwards a TraeAuthException to an optional callback.
 */
package com.bytedance.trae.login.traeauth

internal fun notifyAuthFailure(
    callback: TraeAuthManager.TraeAuthCallback?,
    e: TraeAuthException
) {
    // Prefers userFacingMessage and falls back to the exception's own message when it is null.
    callback?.onFailure(e.code, e.userFacingMessage ?: e.message)
}
