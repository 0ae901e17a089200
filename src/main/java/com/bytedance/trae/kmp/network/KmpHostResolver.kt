/*
 * Holds the app's host lookup function for shared code.
 */
package com.bytedance.trae.kmp.network

import com.bytedance.trae.kmp.host.KmpHostInfo

/** The shared code's host names, answered by the resolver the app configured at start. */
object KmpHostResolver {
    /**
     * lateinit, so calling host() before configure throws UninitializedPropertyAccessException.
     * Calling configure again replaces the function for all later lookups.
     */
    private lateinit var resolveHost: (KmpHostType) -> String

    fun configure(resolveHost: (KmpHostType) -> String) {
        this.resolveHost = resolveHost
    }

    /** The host for [hostType]; the app's resolver already follows the signed-in region. */
    fun host(hostType: KmpHostType, hostInfo: KmpHostInfo): String = resolveHost(hostType)
}
