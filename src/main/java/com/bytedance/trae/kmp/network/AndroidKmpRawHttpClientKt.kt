/*
 * Walks a throwable's cause chain and returns the first positive status code from a
 * CronetIOException or HttpResponseException, or null.
 */
package com.bytedance.trae.kmp.network

import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException

internal fun Throwable.httpStatusCodeOrNull(): Int? {
    var current: Throwable? = this
    while (current != null) {
        val statusCode = when (current) {
            is CronetIOException -> current.statusCode
            is HttpResponseException -> current.statusCode
            else -> -1
        }
        if (statusCode > 0) {
            return statusCode
        }
        // A cause that points to itself ends the loop.
        if (current.cause === current) {
            break
        }
        current = current.cause
    }
    return null
}
