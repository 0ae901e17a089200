// Stand-in for the account SDK's Douyin sign-in entry: asks the Douyin app to authorize and hands its answer (auth code or error) to the sign-in that asked.
package com.bytedance.sdk.account.platform.douyin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

open class BaseDouyinEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val answer = pending
        pending = null
        answer?.invoke(
            intent.getStringExtra(EXTRA_AUTH_CODE),
            intent.getIntExtra(EXTRA_ERROR_CODE, if (intent.hasExtra(EXTRA_AUTH_CODE)) 0 else ERROR_CANCELLED),
            intent.getStringExtra(EXTRA_ERROR_MSG),
        )
        finish()
    }

    companion object {
        const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"
        const val ACTION_AUTHORIZE = "com.ss.android.ugc.aweme.action.AUTHORIZE"
        const val EXTRA_CLIENT_KEY = "client_key"
        const val EXTRA_CALLER_ENTRY = "caller_entry"
        const val EXTRA_AUTH_CODE = "auth_code"
        const val EXTRA_ERROR_CODE = "error_code"
        const val EXTRA_ERROR_MSG = "error_msg"
        const val ERROR_NOT_INSTALLED = -2
        const val ERROR_CANCELLED = -4

        private var pending: ((String?, Int, String?) -> Unit)? = null

        /**
         * Opens the Douyin app's authorization, which answers to [entry] (an activity extending this
         * one). [onAnswer] gets the auth code, or the error code and message.
         */
        @JvmStatic
        fun authorize(activity: Activity, entry: Class<out BaseDouyinEntryActivity>, clientKey: String, onAnswer: (String?, Int, String?) -> Unit) {
            val intent = Intent(ACTION_AUTHORIZE).setPackage(DOUYIN_PACKAGE)
                .putExtra(EXTRA_CLIENT_KEY, clientKey)
                .putExtra(EXTRA_CALLER_ENTRY, entry.name)
            if (activity.packageManager.resolveActivity(intent, 0) == null) {
                onAnswer(null, ERROR_NOT_INSTALLED, "Douyin is not installed")
                return
            }
            pending = onAnswer
            activity.startActivity(intent)
        }
    }
}
