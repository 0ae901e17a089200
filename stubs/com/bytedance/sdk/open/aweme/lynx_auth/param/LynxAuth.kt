// Stand-in for the open SDK's Lynx authorisation request and response (an authorisation's, shown on the SDK's own page)
// and the kind of bridge the page is opened for.
package com.bytedance.sdk.open.aweme.lynx_auth.param

import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization

object LynxAuth {
    open class Request : Authorization.Request {
        constructor() : super()
        constructor(bundle: Bundle) : super(bundle)
    }

    class Response : Authorization.Response()
}

enum class AuthJsbType { AUTH_NORMAL }
