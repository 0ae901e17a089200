/*
 * Models a paged append as idle, loading or failed; Error also says whether retrying applies.
 */
package com.bytedance.trae.conversation.inputcontext

/**
 * 分页追加请求的状态。
 */
sealed interface InputContextAppendState {
    data object Idle : InputContextAppendState
    data object Loading : InputContextAppendState
    data class Error(val message: String, val retryable: Boolean) : InputContextAppendState
}
