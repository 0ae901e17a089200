package com.bytedance.trae

import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType

/**
 * Host names of the app's backends, for services built with a fixed "https://HOST/" base URL.
 */
object ApiHost {
    /** The account/login backend's host. */
    val LOGIN_HOST: String
        get() = HostResolver.getHost(HostType.LOGIN)

    /** The copilot backend's host (the AI host), for its image and resource APIs. */
    val TRAE_MC_HOST: String
        get() = HostResolver.getHost(HostType.AI)
}
