/*
 * Checks that a listener waiting on an authorisation service interface is called once the
 * initialiser passed to AuthorizeFramework.init registers that service, and that getService then
 * returns that same instance. The order of calls is what gets tested: the first listener is added
 * before init, so only the registration can make it fire.
 */
package com.bytedance.trae.account

import android.content.Context
import com.bytedance.sdk.account.platform.api.IAuthorizeService
import com.bytedance.sdk.account.platform.base.AuthorizeFramework
import com.bytedance.sdk.account.platform.base.AuthorizeIniter
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Authorisation services registered by their initialisers reach the code waiting for them. */
@RunWith(RobolectricTestRunner::class)
class AuthorizeFrameworkTest {
    interface WeixinAuthService : IAuthorizeService

    @Test
    fun aServiceRegisteredByItsIniterReachesTheCodeWaitingForIt() {
        val app = startConsented()
        val service = object : WeixinAuthService {}
        var ready = 0
        AuthorizeFramework.addInitListener(WeixinAuthService::class.java) { ready++ }
        assertEquals(0, ready)

        AuthorizeFramework.init(app, object : AuthorizeIniter {
            override fun init(context: Context) = AuthorizeFramework.registerService(WeixinAuthService::class.java, service)
        })

        assertEquals(1, ready)
        assertSame(service, AuthorizeFramework.getService(WeixinAuthService::class.java))
        // A listener added after the service is registered fires at once, which takes the counter
        // from 1 to 2.
        AuthorizeFramework.addInitListener(WeixinAuthService::class.java) { ready++ }
        assertEquals(2, ready)
    }
}
