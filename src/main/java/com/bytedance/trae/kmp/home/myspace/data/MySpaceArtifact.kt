/*
 * Holds one MySpace product entry and turns it into the requests used by the shared artifact HTML,
 * image, video and thumbnail flows. fileCategory picks the flow through the isImageArtifact,
 * isVideoArtifact and isHtmlArtifact checks, each an exact match against a companion constant.
 * Every converter reads its file location from artifactPathForDownload and tags the request with
 * creatorSessionId and the remote CLI type. Except for non-image thumbnails, each converter also
 * attaches cachePolicy, whose validator pairs version with mtime in the MySpaceProduct domain. All
 * derived properties are getters, so each read rebuilds its value from the current fields and
 * nothing is cached on the instance.
 */
package com.bytedance.trae.kmp.home.myspace.data

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheDomain
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCachePolicy
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheValidator
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactEnvironment
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactKind
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactOpenRequest
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactReference
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactRequestContext
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactSource
import com.bytedance.trae.kmp.artifacts.artifact.HtmlArtifactOpenRequest
import com.bytedance.trae.kmp.artifacts.image.ImagePreviewItem
import com.bytedance.trae.kmp.artifacts.image.ImagePreviewOpenRequest

/**
 * MySpace 页面内部持有的产物模型。
 *
 * @param id 产物唯一标识
 * @param displayName 产物展示名称
 * @param mimeType MIME 类型
 * @param mtime 最近修改时间
 * @param size 文件大小
 * @param pinnedAt 置顶时间，未置顶时为 `null`
 * @param thumbnailUri 封面或缩略图地址
 * @param mediumType 产物媒介类型
 * @param fileCategory 文件分类
 * @param version 产物版本号，用于缓存校验
 * @param type 产物类型
 * @param path 原始产物路径
 * @param workspaceRelativePath workspace 内相对路径；为空时回退到 [path]
 * @param sessionName 产物归属的会话名称
 * @param creatorSessionId 产物创建者会话 id
 * @param locationName 产物所在设备展示名，可为空
 * @param feishuStatus 飞书资源状态
 */
data class MySpaceArtifact(
    val id: String,
    val displayName: String,
    val mimeType: String,
    val mtime: Long,
    val size: Long,
    val pinnedAt: Long?,
    val thumbnailUri: String,
    val mediumType: String,
    val fileCategory: String = "",
    val version: Int? = null,
    val type: String,
    val path: String,
    val workspaceRelativePath: String?,
    val sessionName: String,
    val creatorSessionId: String,
    val locationName: String? = null,
    val feishuStatus: MySpaceFeishuStatus = MySpaceFeishuStatus.Available,
) {
    /**
     * 当前产物是否已经标记为置顶。
     *
     * 直接根据 [pinnedAt] 是否存在判断。
     */
    val isPinned: Boolean get() = pinnedAt != null

    /**
     * 当前产物是否为飞书文档对象。
     */
    val isFeishuDocument: Boolean get() = mediumType == MEDIUM_TYPE_FEISHU_DOC

    /**
     * 当前 CLI 产物是否应复用图片预览。
     */
    val isImageArtifact: Boolean get() = fileCategory == FILE_CATEGORY_IMAGE

    /**
     * 当前 CLI 产物是否应复用视频播放。
     */
    val isVideoArtifact: Boolean get() = fileCategory == FILE_CATEGORY_VIDEO

    /**
     * 当前 CLI 产物是否应复用 HTML 预览 / WebView 容器。
     */
    val isHtmlArtifact: Boolean get() = fileCategory == FILE_CATEGORY_HTML

    /**
     * 当前产物可复用的 artifact 缓存策略，统一使用 MySpace product 缓存域。
     */
    val cachePolicy: ArtifactCachePolicy
        get() = ArtifactCachePolicy(
            domain = ArtifactCacheDomain.MySpaceProduct,
            validator = ArtifactCacheValidator(
                version = version,
                modifiedAtMillis = mtime,
            ),
        )

    /**
     * 当前飞书文档是否因权限或资源校验失败而不可打开。
     */
    val hasFeishuResourceIssue: Boolean
        get() = feishuStatus == MySpaceFeishuStatus.NoPermission || feishuStatus == MySpaceFeishuStatus.NotFoundOrInvalid

    /** 当前产物的 HTML 预览打开请求。 */
    fun toHtmlArtifactOpenRequest(fromPage: String): HtmlArtifactOpenRequest =
        HtmlArtifactOpenRequest(
            artifactId = id,
            title = displayName,
            source = ArtifactSource.Remote,
            artifactPath = artifactPathForDownload(),
            conversationId = "",
            cliConversationId = creatorSessionId,
            mimeType = mimeType,
            modifiedAtMillis = mtime,
            cliType = REMOTE_CLI_TYPE,
            shareEnabled = true,
            shareArtifactPath = shareArtifactPath(),
            fromPage = fromPage,
            artifactType = type.ifBlank { FILE_CATEGORY_HTML },
            cachePolicy = cachePolicy,
        )

    /** 当前产物映射到统一图片预览 item。 */
    fun toImagePreviewItem(): ImagePreviewItem =
        ImagePreviewItem(
            reference = ArtifactReference.ProductFile(
                path = artifactPathForDownload(),
                environment = ArtifactEnvironment.Remote,
            ),
            displayName = displayName,
            mimeType = mimeType.ifBlank { "image/*" },
            cachePolicy = cachePolicy,
            context = ArtifactRequestContext(
                "",
                cliConversationId = creatorSessionId,
                cliType = REMOTE_CLI_TYPE,
            ),
        )

    /** 当前产物映射到缩略图资源准备请求。 */
    fun toThumbnailPrepareRequest(): ArtifactPrepareRequest =
        ArtifactPrepareRequest(
            reference = if (isImageArtifact) {
                // Image artifacts use the file itself as their thumbnail, so the reference points
                // at the download path and the artifact's own cachePolicy is used below. For
                // example, with fileCategory "image", workspaceRelativePath null and path
                // "s1/a.png", this yields ProductFile("s1/a.png", Remote).
                ArtifactReference.ProductFile(
                    path = artifactPathForDownload(),
                    environment = ArtifactEnvironment.Remote,
                )
            } else if (thumbnailUri.startsWith(IMAGE_RESOURCE_PREFIX)) {
                ArtifactReference.ImageResource(
                    id = thumbnailUri.removePrefix(IMAGE_RESOURCE_PREFIX),
                )
            } else {
                // Reached when the artifact is not an image and thumbnailUri lacks the prefix;
                // thumbnailUri is passed on as a direct address.
                ArtifactReference.DirectUrl(url = thumbnailUri)
            },
            context = ArtifactRequestContext(
                "",
                cliConversationId = creatorSessionId,
                cliType = REMOTE_CLI_TYPE,
            ),
            cachePolicy = if (isImageArtifact) cachePolicy else ArtifactCachePolicy.Default,
            displayName = displayName,
            mimeType = mimeType.ifBlank { "image/*" },
        )

    /** 当前产物映射到统一图片预览打开请求。 */
    fun toImagePreviewOpenRequest(
        artifacts: List<MySpaceArtifact>,
        initialIndex: Int,
        fromPage: String,
    ): ImagePreviewOpenRequest =
        ImagePreviewOpenRequest(
            items = artifacts.map { it.toImagePreviewItem() },
            initialIndex = initialIndex,
            fromPage = fromPage,
        )

    /** 当前产物映射到远端视频打开请求。 */
    fun toVideoArtifactOpenRequest(): ArtifactOpenRequest =
        ArtifactOpenRequest(
            id,
            ArtifactKind.Video,
            artifactPathForDownload(),
            thumbnailUri.ifBlank { null },
            0,
            null,
            "",
            null,
            creatorSessionId,
            REMOTE_CLI_TYPE,
            null,
            cachePolicy,
        )

    /**
     * 统一下载与预览链路使用的产物路径。
     *
     * 优先返回 [workspaceRelativePath]，缺失时回退到 [path]。
     */
    fun artifactPathForDownload(): String {
        // Only null triggers the fallback, so an empty workspaceRelativePath is returned as is.
        // The HTML, image, thumbnail and video requests all read their path from here.
        return workspaceRelativePath ?: path
    }

    /**
     * 当前产物对外分享时使用的路径。
     *
     * 优先返回 workspace 相对路径；若缺失，则把会话前缀从 [path] 中剥掉。
     */
    fun shareArtifactPath(): String {
        // This differs from artifactPathForDownload only when workspaceRelativePath is null. For
        // example, creatorSessionId "s42" with path "s42/out/r.html" gives "out/r.html", while a
        // path without that leading segment is returned unchanged. With an empty creatorSessionId
        // the prefix is "/", so only a leading slash is removed.
        return workspaceRelativePath ?: path.removePrefix("$creatorSessionId/")
    }

    /**
     * Category values are matched exactly against fileCategory, so a differently cased value such
     * as "Image" selects none of the preview flows.
     */
    companion object {
        /**
         * isImageArtifact compares against this value, which also decides whether thumbnails use
         * the file path and the version-based cache policy.
         */
        internal const val FILE_CATEGORY_IMAGE = "image"
        internal const val FILE_CATEGORY_VIDEO = "video"
        /**
         * This value is also used as artifactType in the HTML open request when type is blank.
         */
        internal const val FILE_CATEGORY_HTML = "html"
        /**
         * isFeishuDocument compares this with mediumType, not with fileCategory.
         */
        internal const val MEDIUM_TYPE_FEISHU_DOC = "feishu_doc"
        /**
         * This value is passed as the CLI type in every request built by this class.
         */
        private const val REMOTE_CLI_TYPE = "remote"
        /**
         * This prefix marks a thumbnailUri that holds an image resource id; the id is everything
         * after the prefix.
         */
        private const val IMAGE_RESOURCE_PREFIX = "trae-res://image/"
    }
}
