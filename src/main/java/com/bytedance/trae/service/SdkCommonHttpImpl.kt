/*
 * Reads the token from TraeAuthStorage on every call and keeps no copy here, so it reflects the
 * latest stored value.
 */
package com.bytedance.trae.service

import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.platform.api.ISdkCommonHttp

/** The session's access token for the HTTP stack: the JWT stored at the last exchange. */
object SdkCommonHttpImpl : ISdkCommonHttp {
    override fun getToken(): String = TraeAuthStorage.getJwtToken()
}
