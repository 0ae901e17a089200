package com.bytedance.trae.kmp.inputcontext.data

/**
 * Explorer作用域键，按会话区分
 */
private data class ExplorerScopeKey(
    val sessionId: String?
)
