// Stand-in for the maker's JS-bridge registry: what a bridge method learns about the page that
// called it (the activity that shows the page).
package com.bytedance.sdk.xbridge.cn.registry.core

import android.app.Activity

interface IBDXBridgeContext {
    val ownerActivity: Activity?
}
