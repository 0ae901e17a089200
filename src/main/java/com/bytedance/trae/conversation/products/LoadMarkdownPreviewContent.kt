package com.bytedance.trae.conversation.products

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程下载 Markdown 文件内容，失败时返回 null
 *
 * @param fileUrl 文件地址
 */
internal suspend fun ArtifactPreviewActivity.loadMarkdownPreviewContent(fileUrl: String): String? = withContext(Dispatchers.IO) {
    // Every fetch failure maps to null, which the caller shows as an error.
    runCatching { fetchTextViaTTNet(fileUrl) }.getOrNull()
}
