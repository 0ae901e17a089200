/*
 * Returns the calling thread's ThreadLocalRandom each time it is invoked.
 */
package com.bytedance.badger.monitor

import java.util.concurrent.ThreadLocalRandom

/**
 * 线程本地随机数提供者
 */
internal object ThreadLocalRandomProvider : () -> ThreadLocalRandom {
    override fun invoke(): ThreadLocalRandom = ThreadLocalRandom.current()
}
