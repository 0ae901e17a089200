/*
 * Cache validator holding optional version and modification time; lookup compares whole validators
 * with data-class equality.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
data class ArtifactCacheValidator(
    val version: Int? = null,
    val modifiedAtMillis: Long? = null,
)
