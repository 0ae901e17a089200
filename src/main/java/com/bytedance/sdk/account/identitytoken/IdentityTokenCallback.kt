package com.bytedance.sdk.account.identitytoken

/**
 * 异步获取identityToken时设置的回调接口
 */
interface IdentityTokenCallback {

    /**
     * 异步回调接口，当获取identityToken时使用
     * @param identityToken 成功时的返回值
     * @param errorCode 具体状态码 [IdentityTokenErrorCode]
     */
    fun onResult(identityToken: String?, errorCode: Int)
}
