package com.bytedance.sdk.account.identitytoken

/**
 * 获取身份令牌调用场景
 */
enum class GetIdentityTokenScene(val label: String) {

    /**
     * 预加载
     */
    PRELOAD("preload"),

    /**
     * 常规获取
     */
    NORMAL("normal"),

    /**
     * 重试
     */
    RETRY("retry")
}
