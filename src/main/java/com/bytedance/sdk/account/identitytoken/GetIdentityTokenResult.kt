package com.bytedance.sdk.account.identitytoken

/**
 * 获取身份令牌结果
 */
sealed class GetIdentityTokenResult {

    /**
     * 获取成功
     *
     * @property identityToken 身份 token
     * @property isUsedOldToken 是否返回的是缓存中的旧值
     */
    data class Success(
        val identityToken: String,
        val isUsedOldToken: Boolean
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
