/*
 * Sealed load states for one data area; a when over them needs no else branch once all five cases
 * are covered.
 */
package com.bytedance.trae.kmp.home.setting.account.model

/**
 * 关键区域数据状态：
 * - NotLoaded：尚未触发加载
 * - Loading：加载中，可携带 previous 值
 * - Data：加载成功，携带值
 * - Error：加载失败，携带 previous + kind
 * - Unavailable：功能不可用
 */
sealed interface DomainState<out T> {
    /**
     * Typed as Nothing, so with out variance this object fits any DomainState<T>.
     */
    data object NotLoaded : DomainState<Nothing>
    data class Loading<T>(val previous: T?) : DomainState<T>
    data class Data<T>(val value: T) : DomainState<T>
    data class Error<T>(val previous: T?, val kind: AccountDataErrorKind) : DomainState<T>
    data object Unavailable : DomainState<Nothing>
}
