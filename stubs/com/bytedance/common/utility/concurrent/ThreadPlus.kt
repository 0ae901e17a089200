// Stand-in for the maker's thread utility (com.bytedance.common.utility.concurrent.ThreadPlus): runs work on a shared background pool.
package com.bytedance.common.utility.concurrent

import java.util.concurrent.Executors

object ThreadPlus {
    private val pool = Executors.newCachedThreadPool()

    @JvmStatic
    fun submitRunnable(runnable: Runnable) {
        pool.execute(runnable)
    }
}
