package com.bytedance.badger.data

/**
 * Badger 结果描述
 */
object BadgerUpdateResult {
    /**
     * 成功
     */
    const val COMPLETED = 0

    /**
     * 错误
     */
    const val ERROR = -1

    /**
     * 等待超时
     */
    const val TIMEOUT = 1
}
