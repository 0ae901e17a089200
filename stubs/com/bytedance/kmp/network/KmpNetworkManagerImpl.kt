// Stand-in for the maker's shared-code network SDK: sends a built request (through KmpNetworkManager, okhttp) and, unless the caller reports later, reports its metrics.
package com.bytedance.kmp.network

import com.bytedance.kmp.network.requet.Request
import com.bytedance.kmp.network.response.Response

object KmpNetworkManagerImpl {
    suspend fun execute(request: Request, reportMetrics: Boolean = true): Response {
        val response = KmpNetworkManager.execute(request)
        if (reportMetrics) {
            request.kmpRequestMetrics.recordRequestEndTimeAndReport(request, response)
        }
        return response
    }
}
