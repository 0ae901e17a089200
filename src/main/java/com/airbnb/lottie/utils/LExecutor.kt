/*
 * Gives each LottieDrawable, keyed by hashCode, a Handler on a background HandlerThread. Threads
 * are created lazily and shared round-robin up to a configured limit. Each later call for the same
 * drawable returns its cached handler.
 */
package com.airbnb.lottie.utils

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.opt.OptConfig

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

object LExecutor {
    const val TAG = "LExecutor"
    private val workers = ConcurrentHashMap<Int, Handler>()
    private val handlers = ArrayList<Handler>()

    private var drawTasks = 0L
    /**
     * The counter advances only for drawables not seen before. For example, with a pool size of 2,
     * the third new drawable gets index 2 % 2 = 0 and shares the first thread.
     */
    fun work(lottieDrawable: LottieDrawable): Handler {
        Log.d(TAG, "work: $drawTasks")
        synchronized(workers) {
            val hashCode = lottieDrawable.hashCode()
            if (workers.containsKey(hashCode)) {
                return workers[hashCode]!!
            }

            // Drawables are spread over the worker threads in round-robin order.
            val poolSize = Math.max(OptConfig.Settings.maxAsyncDrawThreads, 1)
            val index = (drawTasks++) % (poolSize).toInt()
            return if (handlers.size > index) {
                workers[hashCode] = handlers[index.toInt()]
                workers[hashCode]!!
            } else {
                // This branch starts the thread synchronously while holding the workers lock.
                val startTime = System.currentTimeMillis()
                val thread = HandlerThread("LottieWorkThread-$index")
                thread.start()
                val handler = Handler(thread.looper)
                handlers.add(handler)
                workers[hashCode] = handler
                if (OptConfig.DEBUG) {
                    Log.d(
                        TAG,
                        "LExecutor work thread sync create cost: ${System.currentTimeMillis() - startTime}"
                    )
                }
                handler
            }
        }
    }
}
