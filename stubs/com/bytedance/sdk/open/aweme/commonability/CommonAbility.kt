// Stand-in for the open SDK's common-ability request and response; ability n is asked of the partner app as version n.
package com.bytedance.sdk.open.aweme.commonability

import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

object CommonAbility {
    class Request : BaseReq() {
        override fun getType(): Int = 9
    }

    class Response : BaseResp() {
        override fun getType(): Int = 10
    }

    @JvmStatic
    fun supportApi(ability: Int): Int = ability
}
