package com.bytedance.trae.conversation.products

import android.view.View
import com.bytedance.trae.conversation.chat.block.renderer.ArtifactTrack
import com.bytedance.trae.conversation.chat.block.renderer.MarkdownHelper

/**
 * 加载并渲染 Markdown 文件
 *
 * @param filePath 文件路径
 * @param fileUrl 文件地址
 * @param chatSessionId 会话ID
 */
private suspend fun ArtifactPreviewActivity.loadMarkdownPreview(
    filePath: String,
    fileUrl: String,
    chatSessionId: String
) {
    val markdownContent = loadMarkdownPreviewContent(fileUrl)
    // The open is tracked before the result is checked, so failed loads are counted too.
    ArtifactTrack.trackArtifactOpen(filePath, messageId, mode)
    progressBar.visibility = View.GONE
    if (markdownContent != null) {
        scrollMarkdown.visibility = View.VISIBLE
        MarkdownHelper.setMarkdownContent(tvMarkdown, markdownContent, true)
    } else {
        showError("markdown_content_empty")
    }
    // The download buttons are set up even when loading failed.
    setupDownloadButtons(fileUrl, chatSessionId, filePath)
}
