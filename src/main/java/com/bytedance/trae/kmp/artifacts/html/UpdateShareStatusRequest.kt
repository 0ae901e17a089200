/*
 * Serializable body holding a single status string under the key status.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.Serializable

@Serializable
data class UpdateShareStatusRequest(
    val status: String
)
