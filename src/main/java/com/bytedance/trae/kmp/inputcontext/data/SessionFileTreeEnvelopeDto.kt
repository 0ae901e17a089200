/*
 * Serializable response envelope for a session file tree; every field is optional and decodes to
 * null when absent.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

@Serializable
internal data class SessionFileTreeEnvelopeDto(
    val success: Boolean? = null,
    val error: FileTreeErrorDto? = null,
    val code: Int? = null,
    val message: String? = null,
    val data: SessionFileTreeDataDto? = null,
)
