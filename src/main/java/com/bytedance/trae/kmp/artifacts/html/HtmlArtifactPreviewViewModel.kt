package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactSource
import com.bytedance.trae.kmp.artifacts.artifact.HtmlArtifactOpenRequest
import com.bytedance.trae.kmp.host.KmpHtmlArtifactExportRequest

/** 生成式 UI 预览的内容安全策略：只允许 data: 图片、内联样式和内联脚本。 */
private const val GENERATIVE_UI_CSP = ("default-src 'none'; img-src data:; style-src 'unsafe-inline'; " +
    "script-src 'unsafe-inline';")

private const val HTML_ZIP_MIME_TYPE = "application/zip"

/** 返回全部 HTML 链接菜单操作，顺序与枚举声明一致。 */
internal fun htmlLinkMenuActions(): List<HtmlLinkMenuAction> {
  // Menu order follows the enum's declaration order, so reordering the enum reorders the menu.
  return HtmlLinkMenuAction.entries
}

/** 将生成式 UI 片段包裹成带 CSP 限制的完整 HTML 文档。 */
fun buildGenerativeUiPreviewHtml(content: String): String =
    """
    <!doctype html>
    <html>
    <head>
      <meta charset="utf-8">
      <meta http-equiv="Content-Security-Policy" content="$GENERATIVE_UI_CSP">
      <meta name="viewport" content="width=device-width, initial-scale=1">
    </head>
    <body><div id="trae-widget-root">$content</div></body>
    </html>
"""
        .trimIndent()

/** 为生成式 UI 片段构造内联 HTML 预览请求；标题为空时使用默认标题。 */
fun generativeUiHtmlArtifactOpenRequest(
    widgetCode: String,
    title: String?,
): HtmlArtifactOpenRequest {
  // The render identity hashes the whole wrapped document, so the same widget code always yields
  // the same identity.
  val html = buildGenerativeUiPreviewHtml(widgetCode)
  // A title that is null, empty or only whitespace falls back to "Web preview"; otherwise it is
  // trimmed, so "  Chart " becomes "Chart".
  return HtmlArtifactOpenRequest(
      artifactId = "generative_ui_${html.hashCode()}",
      title = title?.trim()?.takeIf { it.isNotEmpty() } ?: "Web preview",
      ArtifactSource.Local,
      "",
      "",
      "",
      "text/html",
      0L,
      directHtml = html,
      fromPage = "conversation",
      artifactType = "generative_ui",
  )
}

/**
 * A field added to HtmlArtifactExportRequest reaches the host only if it is also mapped here.
 */
internal fun HtmlArtifactExportRequest.toKmpHostRequest(): KmpHtmlArtifactExportRequest =
    KmpHtmlArtifactExportRequest(
        sourceUri = sourceUri,
        fileName = fileName,
        mimeType = mimeType,
        conversationId = conversationId,
        cliConversationId = cliConversationId,
        cliType = cliType,
        artifactPath = artifactPath,
        savePath = savePath,
        messageId = messageId,
        modifiedAtMillis = modifiedAtMillis,
    )
