/*
 * Starts WebView authorization for a provider and calls onComplete only when the status string is
 * exactly "success"; any other status is ignored.
 */
package com.bytedance.trae.conversation.plugin.authorization

import androidx.fragment.app.FragmentActivity

object PluginAuthorizationPresenter {

    fun presentLarkFeishuAuthorization(
        activity: FragmentActivity,
        provider: String,
        onComplete: () -> Unit
    ) {
        PluginConnectorOAuthManager.startWebViewAuth(activity, provider) { status ->
            if (status == "success") {
                onComplete()
            }
        }
    }
}
