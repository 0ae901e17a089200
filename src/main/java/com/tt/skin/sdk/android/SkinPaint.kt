/*
 * Paint that takes its colour from a colour resource via SkinManagerAdapter and reapplies it when
 * a skin change is reported. Callers register either lifecycle-bound or app-wide, then call
 * setColorRes; destroy unregisters.
 */
package com.tt.skin.sdk.android

import android.graphics.Paint
import androidx.lifecycle.LifecycleOwner
import com.tt.skin.sdk.SkinManagerAdapter
import com.tt.skin.sdk.api.ISkinChangeListener

/**
 * 自动换肤的paint
 */
class SkinPaint : Paint, ISkinChangeListener, ISkinPaint {
    /**
     * Zero means no resource was set, so skin changes leave the colour untouched.
     */
    private var curColorRes = 0

    constructor() : super() {}
    constructor(flags: Int) : super(flags) {}

    override fun setLifecyclerOnwer(lifecycleOwner: LifecycleOwner) {
        SkinManagerAdapter.addLifeCycleSkinChangeListener(lifecycleOwner, this)
    }

    override fun destroy() {
        SkinManagerAdapter.removeSkinChangeListener(this)
    }

    override fun setAppChangeListener() {
        SkinManagerAdapter.addSkinChangeListener(this)
    }

    /**
     * Stores the resource first so that later skin changes can resolve it again.
     */
    override fun setColorRes(colorRes: Int) {
        curColorRes = colorRes
        color = SkinManagerAdapter.refreshNewColor(colorRes)
    }

    override fun onSkinPreChange() {}
    override fun onSkinChanged(isDefaultTheme: Boolean) {
        if (curColorRes != 0) {
            setColorRes(curColorRes)
        }
    }
}
