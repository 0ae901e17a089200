// Stand-in for the open SDK's record-page response.
package com.bytedance.sdk.open.douyin.model

import com.bytedance.sdk.open.aweme.common.model.BaseResp

object OpenRecord {
    class Response : BaseResp() {
        override fun getType(): Int = 8
    }
}
