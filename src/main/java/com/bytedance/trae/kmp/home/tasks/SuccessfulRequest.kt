/*
 * Pairs a request's decoded value with its HTTP and business codes, log id and hideEmpty flag.
 */
package com.bytedance.trae.kmp.home.tasks

internal data class SuccessfulRequest<T>(
    val value: T,
    val httpCode: Int,
    val businessCode: Long,
    val logId: String,
    val hideEmpty: Boolean,
)
