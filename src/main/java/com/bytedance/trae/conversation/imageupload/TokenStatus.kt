/*
 * Enumerates three token states, from valid to requiring a synchronous refresh.
 */
package com.bytedance.trae.conversation.imageupload

enum class TokenStatus {
    /**
     * Token有效，无需刷新
     */
    Valid,

    /**
     * 需要异步刷新
     */
    NeedAsyncRefresh,

    /**
     * 需要同步刷新
     */
    NeedSyncRefresh
}
