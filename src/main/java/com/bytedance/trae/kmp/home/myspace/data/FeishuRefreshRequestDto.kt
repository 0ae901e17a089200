/*
 * Carries a list of artifact ID strings, serialized under the name artifact_ids.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FeishuRefreshRequestDto(
    @SerialName("artifact_ids")
    val artifactIds: List<String>,
)
