/*
 * Sends confirm-task requests through the app's HTTP client with a token LocalBackend rejects, and
 * installs on TokenRefreshInterceptor a Provider that exchanges it through
 * TokenRefreshSingleFlight. The token lives in the test's field: the registered ISdkCommonHttp
 * reads it for every request and the exchange replaces it. The tests expect concurrent rejections
 * to share one exchange, and a retry refused again to end in a logout.
 */
package com.bytedance.trae.service

import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.im.service.ConfirmTaskRequest
import com.bytedance.trae.im.service.IConfirmTaskApi
import com.bytedance.trae.network.ITokenRefreshProvider
import com.bytedance.trae.network.TokenRefreshResult
import com.bytedance.trae.network.interceptor.TokenRefreshInterceptor
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

/** The refresh path of the app's HTTP client against the local backend, with a provider over the app's single flight. */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    private val backend = LocalBackend().start()

    /**
     * Volatile because request threads read it while the exchange writes it.
     */
    @Volatile
    private var token = "expired"
    private val exchanges = AtomicInteger()
    private val logouts = mutableListOf<String?>()

    private inner class Provider(private val issued: String) : ITokenRefreshProvider {
        private val singleFlight = TokenRefreshSingleFlight(timeoutMs = 5_000)
        override fun shouldIntercept(host: String, path: String) = true
        override fun shouldRefreshBeforeRequest() = false
        override fun getIdentity() = "phone"
        override fun onLogoutRequired(errorCode: String?, errorMessage: String?) {
            logouts += errorCode
        }

        override fun refreshTokenBlocking(rejectedToken: String): TokenRefreshResult {
            // A caller rejected with a token that was already replaced gets the current one
            // without another exchange.
            if (token != rejectedToken) return TokenRefreshResult.Success(token)
            // Callers arriving while an exchange runs wait for its completion instead of starting
            // their own; exchanges counts how many actually ran.
            return singleFlight.await { complete ->
                exchanges.incrementAndGet()
                // The 200 ms pause keeps the exchange open long enough for the other concurrent
                // requests to join it.
                Thread.sleep(200)
                token = issued
                complete(TokenRefreshResult.Success(issued))
            }.result
        }
    }

    private suspend fun confirm() = IConfirmTaskApi.safeCall {
        it.confirmTask(ConfirmTaskRequest("c1", "t", "p", "tool", "approve", null))
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun manyRequestsRejectedWithOneTokenShareOneRefreshAndRetry() = runBlocking {
        ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
            override fun getToken() = token
        })
        // Only "fresh" is accepted, so each of the three requests can succeed only on its retry.
        backend.validTokens += "fresh"
        TokenRefreshInterceptor.setProvider(Provider("fresh"))

        val results = (1..3).map { async(Dispatchers.IO) { confirm() } }.awaitAll()

        results.forEach { assertTrue(it is HttpDataResult.Success) }
        assertEquals(1, exchanges.get())
        assertEquals(3, backend.confirmations.getValue("c1").size)
        assertTrue(logouts.isEmpty())
    }

    @Test
    fun aRefreshedTokenThatIsRejectedAgainLogsOut() = runBlocking {
        ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
            override fun getToken() = token
        })
        TokenRefreshInterceptor.setProvider(Provider("also-rejected"))

        val result = confirm()

        // "also-rejected" is not in validTokens, so the retry is refused again; the expected
        // result is error code -1000 and one logout reported as retry_unauthorized.
        assertEquals(-1000, (result as HttpDataResult.Error).code)
        assertEquals(listOf<String?>("retry_unauthorized"), logouts)
    }
}
