// Stands in for the maker's container kit web delegate: whether the app is still in its cold start (engine preloads wait).
package com.bytedance.ies.bullet.kit.web.impl

class DefaultWebKitDelegate {
    companion object {
        @JvmStatic
        var globalColdStart = false
    }
}
