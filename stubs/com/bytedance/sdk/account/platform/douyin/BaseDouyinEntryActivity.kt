// Stand-in for the account SDK's Douyin sign-in entry: asks the open SDK (DouYinOpenApi) to authorize in the Douyin app
// and hands the answer the open SDK delivers to this entry (auth code, or error/cancel) to the sign-in that asked.
package com.bytedance.sdk.account.platform.douyin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.impl.DouYinOpenApiImpl

open class BaseDouyinEntryActivity : Activity(), IApiEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DouYinOpenApiFactory.create(this)?.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        val answer = pending ?: return
        pending = null
        answer((resp as? Authorization.Response)?.authCode, resp?.errorCode ?: ERROR_CANCELLED, resp?.errorMsg)
    }

    override fun onErrorIntent(intent: Intent?) {
        pending?.invoke(null, ERROR_CANCELLED, "no answer")
        pending = null
    }

    companion object {
        const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"
        const val ERROR_NOT_INSTALLED = -2
        const val ERROR_CANCELLED = -4

        private var pending: ((String?, Int, String?) -> Unit)? = null

        /**
         * Opens the Douyin app's authorization, which answers to [entry] (an activity extending this
         * one). [onAnswer] gets the auth code, or the error code and message.
         */
        @JvmStatic
        fun authorize(activity: Activity, entry: Class<out BaseDouyinEntryActivity>, clientKey: String, onAnswer: (String?, Int, String?) -> Unit) {
            val request = Authorization.Request().apply {
                scope = "user_info"
                callerLocalEntry = entry.name
            }
            pending = onAnswer
            if (!DouYinOpenApiImpl(activity, clientKey).authorize(request)) {
                pending = null
                onAnswer(null, ERROR_NOT_INSTALLED, "Douyin is not installed")
            }
        }
    }
}
