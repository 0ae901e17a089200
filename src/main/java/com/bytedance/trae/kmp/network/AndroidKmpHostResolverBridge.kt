/*
 * Connects KmpHostResolver to the app's own HostResolver.
 */
package com.bytedance.trae.kmp.network

import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory.toHostType
import com.bytedance.trae.network.HostResolver

/** Points the shared code's host resolver at the app's own HostResolver. */
object AndroidKmpHostResolverBridge {
    fun configureFromNativeHostResolver() {
        // Each lookup converts the host type with toHostType, so a KmpHostType with no matching
        // HostType name throws at lookup time, not here.
        KmpHostResolver.configure { hostType -> HostResolver.getHost(hostType.toHostType()) }
    }
}
