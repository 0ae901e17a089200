/*
 * Sealed outcome of a Badger call: Success carries IBadgerData, Failure carries an error code and
 * message, and the companion holds the codes.
 */
package com.bytedance.badger.data

/**
 * Badger 结果
 */
sealed class BadgerResult {
    /**
     * These codes are plain Ints, so Failure.errorCode is not limited to them.
     */
    companion object {
        /**
         * 成功
         */
        const val SUCCESS = 0

        /**
         * 错误
         */
        const val ERROR = -1000

        /**
         * 等待超时
         */
        const val ERROR_AWAIT_TIMEOUT = -2001
    }

    /**
     * 成功
     *
     * @param data Badger数据
     */
    data class Success(val data: IBadgerData) : BadgerResult()

    /**
     * 失败
     */
    data class Failure(val errorCode: Int, val errorMsg: String) : BadgerResult()
}
