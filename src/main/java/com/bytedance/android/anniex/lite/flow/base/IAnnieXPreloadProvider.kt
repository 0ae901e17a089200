/*
 * Contract for a preload provider that exposes its kit type and current session id, plus a release
 * hook.
 */
package com.bytedance.android.anniex.lite.flow.base

import com.bytedance.ies.bullet.service.base.utils.KitType

interface IAnnieXPreloadProvider {

    val kitType: KitType

    // get current session id.
    val currentSessionId: String

    fun onRelease()
}
