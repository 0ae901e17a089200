/*
 * Serializable body of session id, artifact path and title; the first two use snake_case JSON
 * keys.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoteShareRequest(
    @SerialName("chat_session_id")
    val chatSessionId: String,
    @SerialName("artifact_path")
    val artifactPath: String,
    val title: String
)
