/*
 * Lets callers read the token through the interface's companion, which forwards to whatever
 * implementation is registered with the ServiceManager.
 */
package com.bytedance.trae.platform.api

import com.ss.android.ugc.aweme.framework.services.ServiceManager

/** What SDK code and the HTTP stack need from the session: the current access token. */
interface ISdkCommonHttp {

    /** The current access token, or "" when signed out. */
    fun getToken(): String

    /** Answers through the registered implementation; "" when none is registered. */
    companion object : ISdkCommonHttp {
        /**
         * The lookup runs on every call without caching, so an implementation registered later is
         * picked up.
         */
        override fun getToken(): String =
            ServiceManager.get().getService(ISdkCommonHttp::class.java)?.getToken().orEmpty()
    }
}
