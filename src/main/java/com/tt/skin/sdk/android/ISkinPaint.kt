/*
 * Paint contract: colour resource assignment plus registering and removing skin-change listeners.
 */
package com.tt.skin.sdk.android

import androidx.lifecycle.LifecycleOwner

interface ISkinPaint {
    fun setLifecyclerOnwer(lifecycleOwner: LifecycleOwner)
    fun destroy()
    fun setAppChangeListener()
    fun setColorRes(colorRes: Int)
}
