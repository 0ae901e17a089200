/*
 * Base for retry decisions; subclasses implement shouldRetry after a failed upload.
 */
package com.bytedance.badger.network

/**
 * 重试信息基类
 */
abstract class RetryInfo {
    abstract fun shouldRetry(): Boolean
}
