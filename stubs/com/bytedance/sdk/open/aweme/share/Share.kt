// Stand-in for the open SDK's share request and response (the kinds of call a partner app answers).
package com.bytedance.sdk.open.aweme.share

import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

object Share {
    class Request : BaseReq() {
        override fun getType(): Int = 3
    }

    class Response : BaseResp() {
        override fun getType(): Int = 4
    }
}
