// Stand-in for the open SDK's common-ability response.
package com.bytedance.sdk.open.aweme.commonability

import com.bytedance.sdk.open.aweme.common.model.BaseResp

object CommonAbility {
    class Response : BaseResp() {
        override fun getType(): Int = 10
    }
}
