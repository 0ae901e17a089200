/*
 * Decoded share data whose fields both default to null, so either JSON key may be missing.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RemoteShareData(
    @SerialName("share_session_id")
    val shareSessionId: String? = null,
    val status: String? = null,
)
