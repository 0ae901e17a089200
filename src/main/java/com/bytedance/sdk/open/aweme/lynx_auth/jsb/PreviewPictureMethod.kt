/*
 * Opens the host's image previewer for the "preview_picture" call. It checks for an owning
 * activity and a registered OpenMediaService, passes the preview options from the params to
 * previewImage, and then reports success at once. The callback does not wait for the preview to
 * close and carries no data from it.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.jsb

import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.open.aweme.core.service.OpenMediaService
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel

@XBridgeMethod(name = "preview_picture")
class PreviewPictureMethod : AbsPreviewPictureMethodIDL() {
  override fun handle(
    bridgeContext: IBDXBridgeContext,
    params: PreviewPictureParamModel,
    callback: CompletionBlock<PreviewPictureResultModel>
  ) {
    val activity = bridgeContext.ownerActivity
    if (activity == null) {
      callback.onFailure(-1, "activity is null")
      return
    }

    val mediaService = OpenServiceManager.getInst().getService(OpenMediaService::class.java)
    if (mediaService == null) {
      callback.onFailure(-1, "not implement OpenMediaService")
      return
    }

    // Position and size arrive as Numbers and are truncated to Int, so a position of 2.7 becomes
    // 2. Absent values stay null and are passed on as null.
    mediaService.previewImage(
      bridgeContext.ownerActivity,
      params.getImage_url_list(),
      params.getEnable_download(),
      params.getPosition()?.toInt(),
      params.getEnable_loop(),
      params.getEnable_drag_dismiss(),
      params.getTitle_list(),
      params.getSize()?.toInt()
    )

    val result = createXModel(PreviewPictureResultModel::class.java)
    callback.onSuccess(result)
  }
}
