// Stand-in for the open SDK's API factory: the API hands an incoming intent to the data handler of its kind
// (authorisation requests 1 and responses 2 to SendAuthDataHandler); other kinds are an error intent.
package com.bytedance.sdk.open.douyin

import android.app.Activity
import android.content.Intent
import com.bytedance.sdk.open.aweme.authorize.handler.SendAuthDataHandler
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

object DouYinOpenApiFactory {
    @JvmStatic
    fun create(activity: Activity?): DouYinOpenApi? = activity?.let {
        object : DouYinOpenApi {
            override fun handleIntent(intent: Intent?, eventHandler: IApiEventHandler?): Boolean {
                val extras = intent?.extras
                val type = extras?.getInt(BaseResp.KEY_TYPE) ?: 0
                val handled = (type == 1 || type == 2) && SendAuthDataHandler().handle(type, extras, eventHandler)
                if (!handled) eventHandler?.onErrorIntent(intent)
                return handled
            }
        }
    }
}
