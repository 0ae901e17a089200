/*
 * Returns the access token from the form body of requests to the passport token-info path and null
 * for every other path.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.retrofit2.intercept.Interceptor
import java.io.IOException

object DefaultTicketGuardInterceptorInjector : ConsumerInjector {
    @Throws(IOException::class)
    override fun injectConsumer(chain: Interceptor.Chain): String? {
        val request = chain.request()
        return when (request.path) {
            "/passport/open/token_info/" -> {
                val formParams = TicketGuardInterceptorHelper.getParamFromBody(request)
                val accessToken =
                    formParams.first { it.first == "access_token" }.second
                accessToken
            }
            else -> null
        }
    }
}
