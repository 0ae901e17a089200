/*
 * Suspending hooks for a response typed T: start, completed data with its raw bytes, error and
 * success.
 */
package com.bytedance.kmp.network.bridge

interface SharedDtoResponseCallback<T> {
    suspend fun onResponseStart(response: KmpResponse<T>)
    suspend fun onDataComplete(buffer: ByteArray, dataInstance : T)
    suspend fun onError(response: KmpResponse<T>)
    suspend fun onSucceed(response: KmpResponse<T>)
}
