// Stand-in for the open SDK's share, contact-share, record-page and common-ability responses (the kinds of answer a partner app sends back).
package com.bytedance.sdk.open.aweme.share

import com.bytedance.sdk.open.aweme.common.model.BaseResp

object Share {
    class Response : BaseResp() {
        override fun getType(): Int = 4
    }
}
