// Stand-in for the maker's network SDK helper: builds retrofit services and holds the interceptors every service runs.
package com.bytedance.ttnet.utils

import com.bytedance.retrofit2.Retrofit
import com.bytedance.retrofit2.intercept.Interceptor
import java.util.concurrent.CopyOnWriteArrayList

object RetrofitUtils {
    private val globalInterceptors = CopyOnWriteArrayList<Interceptor>()

    /** Adds an interceptor that every service runs, after its own ones. */
    @JvmStatic
    fun addInterceptor(interceptor: Interceptor) {
        globalInterceptors.addIfAbsent(interceptor)
    }

    internal fun interceptors(): List<Interceptor> = globalInterceptors

    @JvmStatic
    fun createSsRetrofit(baseUrl: String, interceptors: List<Interceptor>?, converterFactory: Any?): Retrofit =
        Retrofit(baseUrl, interceptors.orEmpty())

    @JvmStatic
    fun <T> createSsService(baseUrl: String, service: Class<T>): T =
        Retrofit(baseUrl, emptyList()).create(service)
}
