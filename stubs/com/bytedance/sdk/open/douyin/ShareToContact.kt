// Stand-in for the open SDK's share-to-contact response.
package com.bytedance.sdk.open.douyin

import com.bytedance.sdk.open.aweme.common.model.BaseResp

object ShareToContact {
    class Response : BaseResp() {
        override fun getType(): Int = 6
    }
}
