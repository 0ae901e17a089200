package com.bytedance.trae.conversation.products

import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.common.apphost.AppHost
import kotlin.jvm.internal.Ref

/**
 * 获取文件 URL 并下载保存文件
 */
private suspend fun ArtifactPreviewActivity.setupBtnDownload(needDecode: Ref.BooleanRef) {
    val resultFileUrl = fetchFileUrl()
    // A null or empty URL shows an error and saves nothing.
    if (!resultFileUrl.isNullOrEmpty()) {
        // Stored first so the save call and later uses see the fetched URL.
        fileUrl = resultFileUrl
        fileDownloadHelper.saveFileAndLoading(
            AppHost.application,
            fileUrl,
            chatSessionId,
            path,
            lifecycleScope,
            downloadFinishCallback,
            needDecode.element,
            createdTime
        )
    } else {
        showError("file_url_empty")
    }
}
