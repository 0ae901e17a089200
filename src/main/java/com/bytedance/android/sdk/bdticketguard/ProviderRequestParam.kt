package com.bytedance.android.sdk.bdticketguard

/**
* 三方请求相关入参
* @param host 请求的host
* @param path 请求的path
* @param reeOnly 是否只请求REE证书
* @param needEncrypt 是否需要参数加密,默认为:false 不需要
* @param useHMAC 是否使用HMAC，默认为false
* @param requestContext 请求上下文对象
* **/
class ProviderRequestParam @JvmOverloads constructor(
    host: String,
    path: String,
    val reeOnly: Boolean = false,
    val needEncrypt:Boolean = false,
    val useHMAC:Boolean = false,

    requestContext: RequestContext? = null
) : RequestParam(host, path, requestContext = requestContext)
