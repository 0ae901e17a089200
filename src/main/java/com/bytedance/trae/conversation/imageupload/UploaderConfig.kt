package com.bytedance.trae.conversation.imageupload

/**
 * 上传器配置
 */
data class UploaderConfig(
    val appId: Int,
    val imageHost: String,
    val uploadDomain: String? = null,
    val defaultServiceId: String? = null
)
