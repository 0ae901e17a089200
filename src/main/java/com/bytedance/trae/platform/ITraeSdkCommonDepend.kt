/*
 * Gathers the SDK's shared HTTP, APM and applog services behind one interface that the host
 * implements.
 */
package com.bytedance.trae.platform

import com.bytedance.trae.platform.api.ISdkApm
import com.bytedance.trae.platform.api.ISdkApplog
import com.bytedance.trae.platform.api.ISdkCommonHttp

interface ITraeSdkCommonDepend {

    val commonHttpService: ISdkCommonHttp

    val apmService: ISdkApm

    val applogService: ISdkApplog

}
