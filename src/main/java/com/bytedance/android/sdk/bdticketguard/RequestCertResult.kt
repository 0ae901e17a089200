package com.bytedance.android.sdk.bdticketguard

/**
* 请求对象获取证书之后证书相关的配置
* @param resClientCert 客户端证书
* @param resServerCert 服务端证书**/
data class RequestCertResult(
    val resClientCert: String?,
    val resServerCert: String?
)
