package com.bytedance.sdk.account.identitytoken

/**
 * 客户端在获取IDT时，所有失败场景的错误码信息
 */
object IdentityTokenErrorCode {

    /**
     * 未知的错误码
     */
    const val UNKNOWN = -1

    /**
     * 获取 & 刷新 identity_token 时，未区分的网络异常
     */
    const val NETWORK_ERROR = -2

    /**
     * 获取 & 刷新 identity_token 时，时间戳异常
     */
    const val TIMESTAMP_ERROR = -3

    /**
     * 获取 & 刷新 identity_token 时，identity_token 功能未开启
     */
    const val IDENTITY_TOKEN_DISABLED = -4

    /**
     * 未登录或未授权
     */
    const val UNAUTHORIZED = -5

    /**
     * 非法的返回内容
     */
    const val INVALID_DATA = -6

    /**
     * 需要用户授权
     */
    const val NEED_AUTHORIZATION = -7

    /**
     * Account SDK 未被初始化
     */
    const val ACCOUNT_SDK_NOT_INIT = -8

    /**
     * 当本次获取请求被上层取消掉的时候，会回调该标识
     */
    const val CANCELLED = -9

    /**
     * 本地缓存未命中
     */
    const val CACHE_MISS = -10

    /**
     * 网络降级
     */
    const val NETWORK_DEGRADATION = -11

    /**
     * 预期存在IDT，实际却未找到
     */
    const val IDENTITY_TOKEN_NOT_FOUND_WHEN_EXPECTED = -12
}
