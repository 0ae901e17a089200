/*
 * Process-wide auth settings: baseUrl is looked up through HostResolver for the LOGIN host on
 * every read, so it follows host changes; the other fields are plain mutable vars.
 */
package com.bytedance.trae.login.traeauth

import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType

object TraeAuthConfig {
    val baseUrl: String
        get() = HostResolver.getBaseUrl(HostType.LOGIN)
    var clientId: String = "YOUR_CLIENT_ID"
    var clientSecret: String = "-"
    var loginChannel: String? = "Android"
    var platform: String? = null
}
