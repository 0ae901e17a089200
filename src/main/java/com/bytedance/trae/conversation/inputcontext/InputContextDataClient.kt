package com.bytedance.trae.conversation.inputcontext

/**
 * 输入上下文客户端接口。
 *
 * 读取失败由返回值表达；会话取消由外层协程取消语义承载。
 */
interface InputContextDataClient {
    /** 查询基础可见性。 */
    fun availability(source: ContextSource): ContextSourceAvailability

    /** 查询指定运行时下的可发起性。 */
    fun availability(source: ContextSource, runtime: ContextRuntime): ContextSourceAvailability

    /** 分页读取上下文列表。 */
    suspend fun loadPage(request: ContextPageRequest): ContextLoadResult

    /** 读取上下文缩略图。 */
    suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult
}
