package com.bytedance.badger.utils

/**
 * openId 获取结果
 */
data class FetchResult(
    val openId: String?,
    val errorCode: Int?,
    val errorMessage: String?
)
