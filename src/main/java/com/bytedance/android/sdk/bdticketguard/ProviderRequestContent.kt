package com.bytedance.android.sdk.bdticketguard

import android.util.Pair

/**
* 请求证书对象
* @param requestCert 请求证书
* @param headers 请求的header
* @param requestContext 请求上下文
* @param teePub 服务提供方在TEE公钥信息
* @param reePub 服务提供方在REE公钥信息**/
class ProviderRequestContent(
    val requestCert: String?,
    headers: List<Pair<String, String>>?,
    requestContext: RequestContext?,
    val teePub: String,
    val reePub: String,
    providerRequestParam: ProviderRequestParam
) : RequestContent<ProviderRequestParam>(providerRequestParam, headers, requestContext) {
}
