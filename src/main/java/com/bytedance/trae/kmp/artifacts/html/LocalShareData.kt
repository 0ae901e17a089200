/*
 * Serializable share record read from keys share_id, share_url and status; every field defaults to
 * null, so absent keys still decode.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LocalShareData(
    @SerialName("share_id")
    val shareId: String? = null,
    @SerialName("share_url")
    val shareUrl: String? = null,
    val status: String? = null,
)
