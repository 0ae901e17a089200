// Stand-in for the open SDK's media service a host app implements and registers with OpenServiceManager: the image preview.
package com.bytedance.sdk.open.aweme.core.service

import android.app.Activity

interface OpenMediaService {
    fun previewImage(
        activity: Activity?,
        imageUrls: List<String?>?,
        enableDownload: Boolean?,
        position: Int?,
        enableLoop: Boolean?,
        enableDragDismiss: Boolean?,
        titles: List<String?>?,
        size: Int?,
    )
}
