package com.bytedance.trae.login.traeauth

/**
 * Trae Auth 自定义异常
 */
class TraeAuthException(
    val code: String?,
    override val message: String,
    val isRetryable: Boolean = false,
    override val cause: Throwable? = null,
    val userFacingMessage: String? = null,
    var step: String? = null,
    val httpCode: Int? = 0,
    var logId: String? = null
) : Exception(message, cause)
