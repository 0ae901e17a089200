/*
 * Gson-style envelope: every field has a default, so missing keys still build an instance.
 */
package com.bytedance.trae.network.response

/** The backend's envelope: a business code, its message (under either name) and the payload. */
data class BizResponse<T>(
    val code: Long = 0L,
    val message: String? = null,
    val msg: String? = null,
    val data: T? = null,
    val activityMessage: String? = null,
) {
    /**
     * Always checks the default set, even when safeCall was given a different success set.
     */
    val isSuccess: Boolean
        get() = code in DEFAULT_SUCCESS_CODES

    companion object {
        val DEFAULT_SUCCESS_CODES: Set<Long> = setOf(0L, 200L)
    }
}
