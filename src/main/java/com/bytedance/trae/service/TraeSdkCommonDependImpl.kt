/*
 * Supplies the SDK's common dependencies by returning the ApplogServiceImpl, ApmServiceImpl and
 * SdkCommonHttpImpl objects from its getters.
 */
package com.bytedance.trae.service

import com.bytedance.trae.platform.ITraeSdkCommonDepend

/**
 * [ITraeSdkCommonDepend] 的实现
 */
class TraeSdkCommonDependImpl : ITraeSdkCommonDepend {

    override val applogService: ApplogServiceImpl
        get() = ApplogServiceImpl

    override val apmService: ApmServiceImpl
        get() = ApmServiceImpl

    override val commonHttpService: SdkCommonHttpImpl
        get() = SdkCommonHttpImpl
}
