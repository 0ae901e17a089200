package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.Serializable

/**
 * 文件树错误信息DTO
 */
@Serializable
private data class FileTreeErrorDto(
    val code: Int? = null,
    val message: String? = null
)
