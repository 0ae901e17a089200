// Stand-in for the open SDK's handler interfaces: the app's receiver of requests and responses, and a handler of one kind of incoming data.
package com.bytedance.sdk.open.aweme.common.handler

import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

interface IApiEventHandler {
    fun onReq(req: BaseReq?)
    fun onResp(resp: BaseResp?)
    fun onErrorIntent(intent: Intent?)
}

interface IDataHandler {
    fun handle(requestType: Int, extras: Bundle?, eventHandler: IApiEventHandler?): Boolean
}
