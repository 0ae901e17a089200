/*
 * Creates daemon threads named BadgerRetry- plus a counter that starts at 1 and is kept per
 * factory instance.
 */
package com.bytedance.badger.network

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

// 自定义线程工厂
class RetryThreadFactory : ThreadFactory {
    private val threadCounter = AtomicInteger(0)
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "BadgerRetry-${threadCounter.incrementAndGet()}").apply {
            isDaemon = true
        }
    }
}
