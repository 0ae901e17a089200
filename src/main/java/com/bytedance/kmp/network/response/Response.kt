/*
 * Holds one network response: request, protocol, status, header list, optional body and error.
 * Metrics sit in an atomic reference so they can be swapped after construction, and newBuilder
 * passes this response to a ResponseBuilder.
 */
package com.bytedance.kmp.network.response

import com.bytedance.kmp.network.Header
import com.bytedance.kmp.network.NetError
import com.bytedance.kmp.network.NetRequestMetrics
import com.bytedance.kmp.network.Protocol
import com.bytedance.kmp.network.requet.Request
import kotlinx.atomicfu.atomic
import kotlinx.atomicfu.update

/** 网络响应
 * headers 保存为一个 list。
 * */
class Response(
    val request: Request,
    val protocol: Protocol,
    val message: String,
    val code: Int,
    val headers: List<Header>,
    /** 响应 body 的流 */
    val body: ResponseBody?,
    /** 响应错误信息 */
    val error: NetError?,
    metrics: NetRequestMetrics?
) {
    val metrics: NetRequestMetrics?
        get() = metricsRef.value

    /**
     * Atomic holder so metrics can be read and replaced from different threads.
     */
    private val metricsRef = atomic(metrics)

    fun updateMetrics(metrics: NetRequestMetrics?) {
        // The lambda ignores the previous value, so this is a plain overwrite, and a null argument
        // clears the metrics.
        metricsRef.update {
            metrics
        }
    }

    fun newBuilder() = ResponseBuilder(this)

    /**
     * 没有 error 时为有效响应
     */
    fun isValid(): Boolean = error == null

    override fun toString(): String {
        return buildString {
            append("Response(code=$code, message='$message'")
            if (error != null) {
                append(", error=$error")
            }
            append(", headers=$headers")
            append(")")
        }
    }
}
