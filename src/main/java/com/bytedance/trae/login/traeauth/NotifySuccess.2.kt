package com.bytedance.trae.login.traeauth

/**
 * A null callback makes this a no-op, so callers needn't check.
 */
internal fun notifySuccess(callback: TraeAuthManager.TraeAuthCallback?) = callback?.onSuccess()
