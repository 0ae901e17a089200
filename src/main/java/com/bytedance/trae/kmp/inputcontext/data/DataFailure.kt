/*
 * Describes a failed data load, and construction rejects blank messages, so every instance carries
 * some message text.
 */
package com.bytedance.trae.kmp.inputcontext.data

/** Failed data loading result. */
data class DataFailure(
    val code: String? = null,
    val httpStatus: Int? = null,
    val message: String,
    val retryable: Boolean,
    val requestId: String? = null,
) {
    init {
        // Whitespace-only text also fails here, throwing IllegalArgumentException.
        require(message.isNotBlank()) { "failure message must not be blank" }
    }
}
