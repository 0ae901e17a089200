/*
 * A generic envelope around a typed payload; the code field alone decides success.
 */
package com.bytedance.trae.kmp.network

import kotlinx.serialization.Serializable

/** The backend's envelope as the shared code decodes it. */
@Serializable
data class KmpBusinessResponse<T>(
    val code: Long? = null,
    val message: String? = null,
    val msg: String? = null,
    val data: T? = null,
) {
    /** The envelope's message under either name, "" when none. */
    val businessMessage: String
        get() = message ?: msg ?: ""

    /**
     * A missing code never counts as success, even when data is present. Code 0 succeeds only if 0
     * is in successCodes.
     */
    fun isSuccess(successCodes: Set<Long>): Boolean = code != null && code in successCodes
}
