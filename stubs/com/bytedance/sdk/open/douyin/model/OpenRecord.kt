// Stand-in for the open SDK's record-page request and response.
package com.bytedance.sdk.open.douyin.model

import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

object OpenRecord {
    class Request : BaseReq() {
        override fun getType(): Int = 7
    }

    class Response : BaseResp() {
        override fun getType(): Int = 8
    }
}
