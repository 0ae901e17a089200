/*
 * Serializable file entry where JSON key file_type maps to fileType, defaulting to "file" when
 * missing.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AtFileItemDto(
    val path: String,
    @SerialName("file_type")
    val fileType: String = "file",
)
