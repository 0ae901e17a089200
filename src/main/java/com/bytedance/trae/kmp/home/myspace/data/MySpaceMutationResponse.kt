/*
 * Deserializes a mutation reply; an absent code defaults to Long.MIN_VALUE rather than zero.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.Serializable

@Serializable
internal data class MySpaceMutationResponse(
    val code: Long = Long.MIN_VALUE,
    val message: String? = null,
)
