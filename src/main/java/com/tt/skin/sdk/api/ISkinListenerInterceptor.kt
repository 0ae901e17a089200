/*
 * Hooks for adding skin-change listeners, either bound to a lifecycle owner or unbound, and for
 * removing them.
 */
package com.tt.skin.sdk.api

import androidx.lifecycle.LifecycleOwner

interface ISkinListenerInterceptor {
    fun addLifeCycleSkinChangeListener(lifecycleOwner: LifecycleOwner, listener: ISkinChangeListener)
    fun addSkinChangeListener(listener: ISkinChangeListener)
    fun removeSkinChangeListener(listener: ISkinChangeListener)
}
