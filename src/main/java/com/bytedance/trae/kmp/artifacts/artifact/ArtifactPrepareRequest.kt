/*
 * Bundles a reference and a context with an optional cache policy, display name and MIME type into
 * one serializable request, and decoding accepts input that leaves out those defaulted fields.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
data class ArtifactPrepareRequest(
  val reference: ArtifactReference,
  val context: ArtifactRequestContext,
  val cachePolicy: ArtifactCachePolicy = ArtifactCachePolicy.Default,
  val displayName: String? = null,
  val mimeType: String? = null,
)
