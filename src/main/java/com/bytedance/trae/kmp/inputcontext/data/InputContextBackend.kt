package com.bytedance.trae.kmp.inputcontext.data

/**
 * 输入上下文后端类型，用于区分真实后端和隐藏后端
 */
enum class InputContextBackend {
    /**
     * 真实后端
     */
    REAL,

    /**
     * 隐藏后端
     */
    HIDDEN
}
