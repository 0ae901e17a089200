// Stand-in for the open SDK's web authorisation: its page is the open platform's server, so nothing is preloaded.
package com.bytedance.sdk.open.aweme.authorize

import android.app.Activity
import com.bytedance.sdk.open.aweme.authorize.model.Authorization

class AuthImpl(private val clientKey: String?) {
    fun preloadAuthorizeWeb(activity: Activity?, request: Authorization.Request?): Boolean = false
}
