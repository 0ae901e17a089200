// Stand-in for the open SDK's API factory: the API for an activity is DouYinOpenApiImpl with the SDK's client key.
package com.bytedance.sdk.open.douyin

import android.app.Activity
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.sdk.open.douyin.impl.DouYinOpenApiImpl

object DouYinOpenApiFactory {
    @JvmStatic
    fun create(activity: Activity?): DouYinOpenApi? = activity?.let { DouYinOpenApiImpl(it, DouYinSdkContext.inst().clientKey) }
}
