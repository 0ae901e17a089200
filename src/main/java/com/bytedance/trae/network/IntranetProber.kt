/*
 * Sends one HEAD request to the REMOTE base URL on the IO dispatcher. The answer is true for any
 * HTTP response and false for an I/O failure, which includes a timeout.
 */
package com.bytedance.trae.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Probes whether the signed-in region's backend can be reached: any HTTP answer counts. */
object IntranetProber {
    private const val TIMEOUT_SECONDS = 3L

    /**
     * A three-second connect limit plus a three-second read limit bound how long an unreachable
     * region blocks the probe.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    suspend fun isRegionalReachable(): Boolean = withContext(Dispatchers.IO) {
        // The URL follows the current login region, or the debug base URL when one is set.
        val request = Request.Builder().url(HostResolver.getBaseUrl(HostType.REMOTE)).head().build()
        try {
            // Even a 4xx or 5xx reply counts as reachable; the response is closed straight away.
            client.newCall(request).execute().close()
            true
        } catch (_: IOException) {
            false
        }
    }
}
