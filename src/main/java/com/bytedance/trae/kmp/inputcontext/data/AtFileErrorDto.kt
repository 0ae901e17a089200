/*
 * Serializable error payload whose code and message both default to null when absent.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

@Serializable
internal data class AtFileErrorDto(
    val code: String? = null,
    val message: String? = null,
)
