// Stand-in for the open SDK's API interface (the member the entry activity calls).
package com.bytedance.sdk.open.douyin.api

import android.content.Intent
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler

interface DouYinOpenApi {
    fun handleIntent(intent: Intent?, eventHandler: IApiEventHandler?): Boolean
}
