/*
 * Pairs a session id with a relative path as one value-equal key.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal data class SessionTreeKey(
    val sessionId: String,
    val relativePath: String,
)
