/*
 * Runs the library's background tasks on a cached thread pool owned by each instance, which reuses
 * idle threads and adds new ones as needed.
 */
package com.bytedance.trae.praise

import com.bytedance.praisedialoglib.depend.IPraiseDialogAsyncThreadConfig
import java.util.concurrent.Executors

/**
 * 异步线程配置实现
 */
class PraiseDialogAsyncThreadImpl : IPraiseDialogAsyncThreadConfig {
    
    private val executor = Executors.newCachedThreadPool()
    
    override fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
