/*
 * Declares the artifacts data channel: a non-suspending availability check, plus suspending calls
 * that list or keyword-search a session's artifacts page by page and load one artifact's
 * thumbnail.
 */
package com.bytedance.trae.kmp.inputcontext.data

/**
 * Artifacts 数据通道。
 *
 * 作用：
 * - 为 input-context 提供分页拉取能力。
 */
interface ArtifactsClient {
    fun availability(): DataAvailability

    /**
     * Defaults are a pageSize of 20 and a null pageToken, and the search call shares them.
     */
    suspend fun getSessionArtifacts(
        sessionId: String,
        pageSize: Int = 20,
        pageToken: String? = null,
    ): ArtifactsResult

    /**
     * 在会话作用域下对产物执行关键字搜索。
     */
    suspend fun searchSessionArtifacts(
        sessionId: String,
        keyword: String,
        pageSize: Int = 20,
        pageToken: String? = null,
    ): ArtifactsResult

    /**
     * 拉取当前产物缩略图。
     *
     * 入参：
     * - `artifactId`：产物标识；
     * - `thumbnailUri`：缩略图地址，可为空。
     *
     * 返回：
     * - `Success`：加载成功的缩略图字节；
     * - `Failure`：缩略图请求失败；
     * - `Unavailable`：当前没有可用的缩略图。
     */
    suspend fun loadArtifactThumbnail(
        artifactId: String,
        thumbnailUri: String?,
    ): ArtifactThumbnailResult
}
