package com.bytedance.sdk.account.identitytoken

/**
 * 获取身份令牌结果
 */
internal sealed class GetIdentityTokenResult {

    /**
     * 获取成功
     *
     * @property identityToken 身份 token
     * @property isFromCache 是否来自缓存
     */
    data class Success(
        val identityToken: String,
        val isFromCache: Boolean
    ) : GetIdentityTokenResult()

    /**
     * 获取失败
     *
     * @property errorCode 错误码
     */
    data class Fail(
        val errorCode: Int
    ) : GetIdentityTokenResult()
}
