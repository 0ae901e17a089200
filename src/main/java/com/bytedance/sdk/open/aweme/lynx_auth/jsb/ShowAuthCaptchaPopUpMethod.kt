/*
 * Shows the captcha verification panel for "showAuthCaptchaPopUp" and turns the panel's outcome
 * into the result model. handle() requires the owner to be a FragmentActivity, then calls
 * showVerifyCodeDialog, which passes the mobile, client key and listener to
 * AuthVerifyCodePanel.showPanel. Both cancel and success arrive through callback.onSuccess, with
 * errCode -1 or 0, so callers must read errCode. The failure path is used only when no suitable
 * activity exists.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.jsb

import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.open.aweme.lynx_auth.ui.AuthVerifyCodePanel
import com.bytedance.sdk.open.aweme.utils.LogUtils
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel

@XBridgeMethod(name = "showAuthCaptchaPopUp")
class ShowAuthCaptchaPopUpMethod : AbsShowAuthCaptchaPopUpMethodIDL() {
  override fun handle(
    bridgeContext: IBDXBridgeContext,
    params: ShowAuthCaptchaPopUpParamModel,
    callback: CompletionBlock<ShowAuthCaptchaPopUpResultModel>
  ) {
    val activity = bridgeContext.ownerActivity
    // Any owner that is not a FragmentActivity, including null, fails here with code 0.
    if (activity == null || activity !is FragmentActivity) {
      callback.onFailure(0, "activity is null")
      return
    }
    showVerifyCodeDialog(activity, params.clientKey, params.mobile, object : AuthVerifyCodePanel.AuthVerifyCodeListener {
      // Cancelling the panel is reported as a successful bridge call that carries errCode -1 and
      // errMsg "cancel".
      override fun onCancel() {
        val result =
          createXModel(ShowAuthCaptchaPopUpResultModel::class.java)
        result.errCode = -1
        result.errMsg = "cancel"
        callback.onSuccess(result)
      }

      override fun onSuccess() {
        val result =
          createXModel(ShowAuthCaptchaPopUpResultModel::class.java)
        result.errCode = 0
        result.errMsg = "success"
        callback.onSuccess(result)
      }

    })
  }

  /**
   * This method accepts nulls so it can also be called outside handle(). A null activity cancels
   * through the listener and then logs, and a null listener (the default) means only the log is
   * written. A null mobile is passed to the panel as an empty string, while clientKey is passed on
   * as it is.
   */
  fun showVerifyCodeDialog(
    fragmentActivity: FragmentActivity?,
    clientKey: String?,
    mobile: String?,
    listener: AuthVerifyCodePanel.AuthVerifyCodeListener? = null
  ) {
    if (fragmentActivity == null) {
      listener?.onCancel()
      LogUtils.e(TAG, "showVerifyCodeDialog activity is null")
      return
    }
    AuthVerifyCodePanel.showPanel(fragmentActivity, mobile ?: "", clientKey, listener)
  }

  companion object {
    private const val TAG = "ShowAuthCaptchaPopUpMethod"
  }
}
