@file:JvmName("TGResultKt")

package com.bytedance.android.sdk.bdticketguard.utils

/**
 * 扩展函数：将 Kotlin Result 转换为 TGResult
 */
fun <T> Result<T>.toTGResult(): TGResult<T> = fold(
    onSuccess = { TGResult.success(it) },
    onFailure = { TGResult.failure(it) }
)
