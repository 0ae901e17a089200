// Stand-in for the open SDK's external authorisation request: an authorisation shown on the SDK's own page, with the
// scheme prefix of the caller's web pages.
package com.bytedance.sdk.open.aweme.external_auth.param

import android.os.Bundle
import com.bytedance.sdk.open.aweme.authorize.model.Authorization

object ExternalAuth {
    class Request : Authorization.Request {
        @JvmField var webSchemaPrefix: String? = null

        constructor() : super()
        constructor(bundle: Bundle) : super(bundle)
    }
}
