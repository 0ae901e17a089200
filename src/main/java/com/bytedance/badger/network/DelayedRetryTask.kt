package com.bytedance.badger.network

import com.bytedance.badger.report.CompensateReason
import java.util.concurrent.atomic.AtomicInteger

/**
 * 延迟重试任务实体类，用于封装延迟重试任务的所有信息
 *
 * 单一职责：只负责存储延迟重试任务的数据，不负责任务的执行逻辑
 *
 * @property requestBundle 请求捆绑数据，包含URL、请求头和负载
 * @property immediateRetryCount 立即重试次数
 * @property retryCount 总重试次数
 * @property callback 重试完成后的回调函数
 * @property addedTime 任务添加时间戳
 * @property pendingCount 待重试次数计数器，使用AtomicInteger确保原子操作
 */
data class DelayedRetryTask(
    val requestBundle: RequestBundle,
    val immediateRetryCount: Int,
    val retryCount: Int,
    val callback: (
        success: Boolean,
        logid: String,
        requestBundle: RequestBundle,
        responseBundle: ResponseBundle,
        retryInfo: RetryInfo,
        compensateType: CompensateReason
    ) -> Unit,
    val addedTime: Long) {
    /**
     * 待重试次数计数器，使用AtomicInteger确保在多线程环境下的原子操作
     */
    val pendingCount = AtomicInteger(retryCount)
}
