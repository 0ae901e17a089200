/*
 * Token beat result that adds nothing to the base response fields.
 */
package com.bytedance.sdk.account.visitor.response

import com.bytedance.sdk.account.api.call.BaseApiResponse

class VisitorUserTokenResponse(success: Boolean, api: Int) :
    BaseApiResponse(success, api)
