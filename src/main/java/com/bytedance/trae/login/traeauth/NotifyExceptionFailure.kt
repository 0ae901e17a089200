/*
 * Reports any exception as a failure with null code; does nothing without a callback.
 */
package com.bytedance.trae.login.traeauth

internal fun notifyExceptionFailure(callback: TraeAuthManager.TraeAuthCallback?, e: Exception) {
    callback?.onFailure(null, e.message)
}
