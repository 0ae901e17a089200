/*
 * Login result that also carries the visitor session id read from the reply headers.
 */
package com.bytedance.sdk.account.visitor.response

import com.bytedance.sdk.account.api.call.BaseApiResponse

class VisitorLoginResponse(success: Boolean, api: Int) :
    BaseApiResponse(success, api) {
    var xTtVisitorSessionId: String? = null
}
