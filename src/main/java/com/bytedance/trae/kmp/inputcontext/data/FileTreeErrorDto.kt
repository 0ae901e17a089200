package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

/**
 * 文件树错误信息DTO
 */
@Serializable
internal data class FileTreeErrorDto(
    val code: Int? = null,
    val message: String? = null
)
