/*
 * Checks two registrations the app makes: an ITraeSdkCommonDepend whose HTTP service hands out the
 * token stored in TraeAuthStorage, and the TraeKmpNetworkService that shared code resolves through
 * KmpServiceManager after a consented start. The first test also sends one report through
 * IReportMessageApi to LocalBackend with that token.
 */
package com.bytedance.trae.service

import com.bytedance.kmp.network.IKmpNetworkService
import com.bytedance.kmp.spi.KmpServiceManager
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.im.service.IReportMessageApi
import com.bytedance.trae.im.service.ReportMessageRequest
import com.bytedance.trae.kmp.network.TraeKmpNetworkService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.platform.ITraeSdkCommonDepend
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkServicesAtStartTest {

    @Test
    fun sdkCommonDependIsRegisteredAndRequestsCarryTheStoredToken() = runBlocking {
        // The !! fails the test at once if no such service was registered.
        val depend = ServiceManager.get().getService(ITraeSdkCommonDepend::class.java)!!
        val backend = LocalBackend().start()
        try {
            TraeAuthStorage.saveJwtToken("jwt-1", null)
            // The token is also listed in the backend's validTokens so the report is accepted.
            backend.validTokens += "jwt-1"
            assertEquals("jwt-1", depend.commonHttpService.getToken())
            assertTrue(IReportMessageApi.safeCall { reportMessage(ReportMessageRequest()) } is HttpDataResult.Success)
            // Exactly one report is expected, so a repeated request would fail the test.
            assertEquals(1, backend.messageReports.size)
        } finally {
            backend.shutdown()
        }
    }

    @Test
    fun consentedStartRegistersTheSharedCodeNetworkService() {
        val app = startConsented()
        assertTrue(KmpServiceManager.get(IKmpNetworkService::class) is TraeKmpNetworkService)
    }
}
