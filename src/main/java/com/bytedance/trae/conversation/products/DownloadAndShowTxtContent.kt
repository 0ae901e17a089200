package com.bytedance.trae.conversation.products

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程下载文本文件内容，失败时返回 null
 */
private suspend fun ArtifactPreviewActivity.downloadAndShowTxtContent(fileUrl: String): String? = withContext(Dispatchers.IO) {
    // Any exception thrown by the fetch turns into null instead of propagating.
    runCatching { fetchTextViaTTNet(fileUrl) }.getOrNull()
}
