// Stand-in for the account SDK's illegal-login path matcher: a path the settings add, unless they also remove it.
package com.bytedance.sdk.account.settings.common

object IllegalLoginPathMatcher {
    @JvmStatic
    fun isLoginPath(path: String?, addPaths: Set<String>, removePaths: Set<String>): Boolean =
        path != null && path in addPaths && path !in removePaths
}
