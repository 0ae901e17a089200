/*
 * Carried by ContextThumbnailResult.Unavailable when a source or runtime blocks a request.
 */
package com.bytedance.trae.conversation.inputcontext

/** 数据源或运行时导致分页/缩略图请求不可发起的原因。 */
enum class ContextUnavailableReason {
    NOT_INSTALLED,
    HIDDEN,
    RUNTIME_UNSUPPORTED,
    DEVICE_UNAVAILABLE,
    NOT_READY,
}
