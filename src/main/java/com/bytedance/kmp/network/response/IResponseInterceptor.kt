/*
 * Suspending hook that receives a response builder and returns one to continue.
 */
package com.bytedance.kmp.network.response

interface IResponseInterceptor {
    suspend fun intercept(responseBuilder: ResponseBuilder): ResponseBuilder
}
