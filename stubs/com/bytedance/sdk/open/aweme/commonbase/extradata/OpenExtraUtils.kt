// Stand-in for the open SDK's extra-data helper: the open SDK's tracking data a response may carry is not kept here.
package com.bytedance.sdk.open.aweme.commonbase.extradata

import com.bytedance.sdk.open.aweme.common.model.BaseResp

object OpenExtraUtils {
    @JvmStatic
    fun handleOpenExtraData(resp: BaseResp?) {
    }
}
