package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactResourceLease

/** HTML 成品预览能力加载状态。 */
sealed interface HtmlArtifactPreviewState {
    /** 成品正在准备中。 */
    data object Preparing : HtmlArtifactPreviewState

    /** 成品准备失败。 */
    data object Failed : HtmlArtifactPreviewState

    /**
     * 成品可预览。
     *
     * [localUri] 对应的本地资源由 [lease] 持有。
     */
    data class Ready(
        val localUri: String,
        val canDownload: Boolean,
        val canShare: Boolean,
        /** 源文件导出请求。 */
        val fileExport: HtmlArtifactExportRequest? = null,
        internal val lease: ArtifactResourceLease,
    ) : HtmlArtifactPreviewState

    /** HTML 内容已就绪，可直接渲染。 */
    data class DirectHtmlReady(val html: String) : HtmlArtifactPreviewState

    /** 链接预览已就绪。 */
    data class LinkReady(val url: String) : HtmlArtifactPreviewState

    /** 预览服务未启动，保留原始链接。 */
    data class LinkServiceNotRunning(val originalUrl: String) : HtmlArtifactPreviewState
}
