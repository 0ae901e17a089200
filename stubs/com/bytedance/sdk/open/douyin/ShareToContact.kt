// Stand-in for the open SDK's share-to-contact request and response.
package com.bytedance.sdk.open.douyin

import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

object ShareToContact {
    class Request : BaseReq() {
        override fun getType(): Int = 5
    }

    class Response : BaseResp() {
        override fun getType(): Int = 6
    }
}
