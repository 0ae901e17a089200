/*
 * Holds a single Long code in a data class that kotlinx.serialization can encode and decode.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
data class ArtifactOperationResponse(
  val code: Long,
)
