package com.bytedance.android.sdk.bdticketguard

import com.bytedance.retrofit2.intercept.Interceptor

/**
 * 服务提供方接口
 * 服务提供方需要结合自己的实际情况实现**/
interface ProviderInjector {
    /**
    * @param chain 网络请求的chain **/
    fun injectProvider(chain: Interceptor.Chain): String
}
