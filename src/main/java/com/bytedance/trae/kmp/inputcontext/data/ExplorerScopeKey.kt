package com.bytedance.trae.kmp.inputcontext.data

/**
 * Explorer作用域键，按会话区分
 */
internal data class ExplorerScopeKey(
    val sessionId: String?
)
