/*
 * Reports failure with the exception's code, using userFacingMessage when non-null, else message.
 */
package com.bytedance.trae.login.traeauth

internal fun notifyTraeAuthFailure(callback: TraeAuthManager.TraeAuthCallback?, e: TraeAuthException) {
    callback?.onFailure(e.code, e.userFacingMessage ?: e.message)
}
