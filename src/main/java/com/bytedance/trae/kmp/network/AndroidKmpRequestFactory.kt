/*
 * Single-method hook that turns an AndroidKmpRequest into a network Request.
 */
package com.bytedance.trae.kmp.network

import com.bytedance.kmp.network.requet.Request

fun interface AndroidKmpRequestFactory {
    fun create(request: AndroidKmpRequest): Request
}
