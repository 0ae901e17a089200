package com.bytedance.badger.data

/**
 * Badger Report 响应报文
 *
 * @param payload 报文内容
 * @param errorCode 错误码
 * @param isFull 是否Full
 * @param durationNs 耗时时长，单位Nanos
 * @param errorMessage 错误信息
 */
data class BadgerReport(
    val payload: String?,
    val errorCode: Int,
    val isFull: Boolean,
    val durationNs: Long,
    val errorMessage: String = ""
) {
    /**
     * Failures carry an empty, not null, payload and isFull false; durationNs stays zero unless
     * passed.
     */
    companion object {
        /**
         * 构建Report失败结果
         */
        fun failure(errorCode: Int, errorMessage: String, durationNs: Long = 0) =
            BadgerReport("", errorCode, false, durationNs, errorMessage)
    }
}
