/*
 * Serializable document location whose id may be absent, defaulting to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

@Serializable
data class LarkDocumentLocationDto(
  val id: String? = null,
  val name: String,
  val kind: String,
)
