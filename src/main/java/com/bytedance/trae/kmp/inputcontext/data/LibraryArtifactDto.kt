/*
 * Plain value holder for an artifact: only id, type, title and path must be given, and every other
 * field defaults to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class LibraryArtifactDto(
  val id: String,
  val type: String,
  val title: String,
  val path: String,
  val contextId: String? = null,
  val thumbnail: String? = null,
  val mimeType: String? = null,
  val modifiedAtMillis: Long? = null,
  val pinnedAtMillis: Long? = null,
  val sessionName: String? = null,
)
