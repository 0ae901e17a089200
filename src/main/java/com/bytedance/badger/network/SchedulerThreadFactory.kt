package com.bytedance.badger.network

import java.util.concurrent.ThreadFactory

/** The thread of a pool's delay scheduler, named after the pool. */
internal class SchedulerThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r, "$name-scheduler")
}
