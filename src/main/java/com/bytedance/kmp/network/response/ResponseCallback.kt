/*
 * Suspending callbacks for a response's start, completed body bytes, success and error.
 */
package com.bytedance.kmp.network.response

interface ResponseCallback {
    suspend fun onResponseStart(response: Response)

    suspend fun onDataComplete(buffer: ByteArray)

    suspend fun onSucceed(response: Response)

    suspend fun onError(response: Response)
}
