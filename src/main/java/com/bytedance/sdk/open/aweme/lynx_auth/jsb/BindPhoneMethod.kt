/*
 * Bridges the "bindPhone" call to the host app's account service. It needs the owning activity and
 * an OpenHostAccountService registered with OpenServiceManager, then hands the activity to
 * bindPhoneNumber. The outcome arrives later through the account callback, which completes the
 * bridge callback with either an empty result model or the host's error.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.jsb

import com.bytedance.sdk.open.aweme.core.OpenHostAccountService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel
import org.json.JSONObject

@XBridgeMethod(name = "bindPhone")
class BindPhoneMethod : AbsBindPhoneMethodIDL() {
  override fun handle(
    bridgeContext: IBDXBridgeContext,
    params: BindPhoneParamModel,
    callback: CompletionBlock<BindPhoneResultModel>
  ) {
    // A missing activity or a missing service each fail with code -1 and return before the host is
    // called.
    val activity = bridgeContext.ownerActivity
    if (activity == null) {
      callback.onFailure(-1, "activity is null")
      return
    }

    val accountService = OpenServiceManager.getInst().getService(OpenHostAccountService::class.java)
    if (accountService == null) {
      callback.onFailure(-1, "host did not implement OpenHostAccountService")
      return
    }

    accountService.bindPhoneNumber(activity,
      object : OpenHostAccountService.OnAccountCallback {
        // Any extra JSON from the host is ignored, and the result model is returned empty.
        override fun onSuccess(extra: JSONObject?) {
          val resultModel =
            createXModel(BindPhoneResultModel::class.java)
          callback.onSuccess(resultModel)
        }

        override fun onFail(errCode: Int?, errMsg: String?) {
          // A null code or null message from the host falls back to -1 or "bind fail", so the
          // caller always receives both values.
          callback.onFailure(errCode ?: -1, errMsg ?: "bind fail")
        }
      })
  }
}
