/*
 * Forwards a "sendLogV3" call to the host's event service. The event name is passed as given, and
 * the param map is copied into a JSONObject that becomes the event body. Success is returned as
 * soon as sendEventV3 returns, with no result data.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.jsb

import com.bytedance.sdk.open.aweme.core.OpenEventService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel
import org.json.JSONException
import org.json.JSONObject

@XBridgeMethod(name = "sendLogV3")
class SendLogV3Method : AbsSendLogV3MethodIDL() {

  override fun handle(
    bridgeContext: IBDXBridgeContext,
    params: SendLogV3ParamModel,
    callback: CompletionBlock<SendLogV3ResultModel>
  ) {
    val eventService = OpenServiceManager.getInst().getService(OpenEventService::class.java)
    if (eventService == null) {
      callback.onFailure(-1, "host did not implement OpenEventService")
      return
    }

    val event = JSONObject()
    try {
      // A null map produces an empty event. If put throws, for example on a non-finite double,
      // copying stops at that entry and the event is still sent with the entries added before it.
      for (param in params.getParams().orEmpty()) {
        event.put(param.key, param.value)
      }
    } catch (ignore: JSONException) {
    }

    eventService.sendEventV3(params.getEventName(), event)
    val result = createXModel(SendLogV3ResultModel::class.java)
    callback.onSuccess(result)
  }
}
