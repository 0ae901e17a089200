package com.bytedance.trae.conversation.inputcontext

/**
 * 缩略图请求的统一终态。
 */
sealed class ContextThumbnailResult {
    /** 缩略图读取成功。 */
    data class Success(
        val bytes: ByteArray,
        val contentType: String? = null,
    ) : ContextThumbnailResult()

    /** 数据源或运行时阻断了缩略图发起。 */
    data class Unavailable(val reason: ContextUnavailableReason) : ContextThumbnailResult()

    /** 缩略图请求失败。 */
    data class Failure(
        val code: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : ContextThumbnailResult()
}
