/*
 * Forwards any exception's message to an optional callback with a null code; a null callback does
 * nothing.
 */
package com.bytedance.trae.login.traeauth

internal fun notifyGenericFailure(callback: TraeAuthManager.TraeAuthCallback?, e: Exception) {
    callback?.onFailure(null, e.message)
}
