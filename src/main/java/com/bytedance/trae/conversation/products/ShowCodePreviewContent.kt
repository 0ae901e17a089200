package com.bytedance.trae.conversation.products

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程下载代码文件内容，失败时返回 null
 *
 * @param fileUrl 文件地址
 */
private suspend fun ArtifactPreviewActivity.showCodePreviewContent(fileUrl: String): String? = withContext(Dispatchers.IO) {
    // Every fetch failure becomes null and does not throw.
    runCatching { fetchTextViaTTNet(fileUrl) }.getOrNull()
}
