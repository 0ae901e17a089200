// Stand-in for the open SDK's extra-data helper: a call's time points are kept with its request (no collection server);
// the tracking data a response may carry is not kept here.
package com.bytedance.sdk.open.aweme.commonbase.extradata

import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import org.json.JSONObject

class OpenExtraData {
    val timePoints = mutableListOf<Pair<String, JSONObject?>>()

    fun addTimePoint(name: String, params: JSONObject?) {
        timePoints += name to params
    }
}

object OpenExtraUtils {
    @JvmStatic
    fun handleOpenExtraData(resp: BaseResp?) {
    }

    @JvmStatic
    fun addCallApiPoint(data: OpenExtraData?, api: String) {
        data?.addTimePoint("call_api", JSONObject().put("api", api))
    }

    @JvmStatic
    fun addAbilityEndPoint(req: BaseReq?) {
        req?.openExtraData?.addTimePoint("ability_end", null)
    }
}
