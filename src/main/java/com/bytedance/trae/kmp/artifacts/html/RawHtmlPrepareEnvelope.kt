/*
 * Holds the optional numeric code read from a prepare reply.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.Serializable

@Serializable
internal data class RawHtmlPrepareEnvelope(
    val code: Long? = null,
)
