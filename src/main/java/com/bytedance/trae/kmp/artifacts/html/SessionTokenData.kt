/*
 * Serializable wrapper for a token that decodes as null when absent.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.Serializable

@Serializable
data class SessionTokenData(
    val token: String? = null
)
