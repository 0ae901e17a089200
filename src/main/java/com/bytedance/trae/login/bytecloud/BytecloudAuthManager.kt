/*
 * Gives the intranet SSO flow its reachability check and the URL it starts from.
 */
package com.bytedance.trae.login.bytecloud

import com.bytedance.trae.login.traeauth.TraeAuthConfig
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.IntranetProber
import java.net.URLEncoder

/** The intranet single sign-on: reachable only from the intranet, signed in on the login host's SSO page. */
object BytecloudAuthManager {
    private const val SSO_LOGIN_PATH = "trae/auth/sso/login"
    /**
     * buildLoginUrl sends this as redirect_uri, and BytecloudSsoActivity matches it as a URL
     * prefix, so one constant serves both ends.
     */
    const val REDIRECT_URI = "trae://login/bytecloud/callback"

    /** Probes the intranet now (not the cached reachability). */
    suspend fun checkIntranetRealTime(): Boolean = IntranetProber.isRegionalReachable()

    /** The SSO page the web view opens. */
    fun buildLoginUrl(): String = HostResolver.getBaseUrl(HostType.LOGIN) + SSO_LOGIN_PATH +
        "?client_id=" + URLEncoder.encode(TraeAuthConfig.clientId, "UTF-8") +
        "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8")
}
