/*
 * Records wall-clock timestamps at four points of a request. At the end, it logs the method, URL,
 * response code and error message, with the total and decode durations in milliseconds.
 */
package com.bytedance.kmp.network

import android.util.Log
import com.bytedance.kmp.network.requet.Request
import com.bytedance.kmp.network.response.Response

/**
 * Timing of one shared-code request: when it started, when decoding its body started and ended,
 * and when it ended. The end reports the timings with the request's outcome to the log.
 */
class KmpRequestMetrics {
    var requestStartTime = 0L
        private set
    var responseDecodeStartTime = 0L
        private set
    var responseDecodeEndTime = 0L
        private set
    var requestEndTime = 0L
        private set

    fun recordRequestStartTime() {
        requestStartTime = System.currentTimeMillis()
    }

    fun recordResponseDecodeStartTime() {
        responseDecodeStartTime = System.currentTimeMillis()
    }

    fun recordResponseDecodeEndTime() {
        responseDecodeEndTime = System.currentTimeMillis()
    }

    /**
     * Durations are differences of the recorded times. A request started at 1000, decoded from
     * 1200 to 1250 and ended at 1300 logs total=300ms decode=50ms. A step that was never recorded
     * counts as time 0.
     */
    fun recordRequestEndTimeAndReport(request: Request, response: Response) {
        requestEndTime = System.currentTimeMillis()
        Log.i(
            "KmpRequestMetrics",
            "${request.method} ${request.url} code=${response.code} error=${response.error?.message} " +
                "total=${requestEndTime - requestStartTime}ms decode=${responseDecodeEndTime - responseDecodeStartTime}ms"
        )
    }
}
