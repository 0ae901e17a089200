/*
 * Answers "getGuestMode" synchronously by asking the host's OpenHostAccountService whether guest
 * mode is on, and returns that flag in a fresh result model. No activity is needed, and the only
 * failure is an unregistered service, which is reported as -1.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.jsb

import com.bytedance.sdk.open.aweme.core.OpenHostAccountService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel

@XBridgeMethod(name = "getGuestMode")
class GetGuestModeMethod : AbsGetGuestModeMethodIDL() {

  override fun handle(
    bridgeContext: IBDXBridgeContext,
    params: GetGuestModeParamModel,
    callback: CompletionBlock<GetGuestModeResultModel>
  ) {
    val accountService = OpenServiceManager.getInst().getService(OpenHostAccountService::class.java)
    if (accountService == null) {
      callback.onFailure(-1, "host did not implement OpenHostAccountService")
      return
    }

    val result = createXModel(GetGuestModeResultModel::class.java)
    // The flag is read from the service on every call rather than stored, so each call reflects
    // the host's current state.
    result.setGuestModeEnabled(accountService.isGuestMode())
    callback.onSuccess(result)
  }
}
