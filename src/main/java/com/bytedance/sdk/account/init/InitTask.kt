/*
 * Runs a one-time initialization and passes its result on to listeners. tryInit registers an
 * optional listener and calls run() only on the first call. Completion is reported through
 * notifyInitFinish, which stores the result, sets the finished flag, and then calls and clears the
 * queued listeners under a lock. A listener added after completion is called at once, on the
 * caller's thread, with the stored result.
 */
package com.bytedance.sdk.account.init

import com.bytedance.sdk.account.log.AccountLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class InitTask<T> {

    /**
     * compareAndSet on this flag lets only one tryInit call reach run(), even when calls are
     * concurrent.
     */
    private val mHadStartInit = AtomicBoolean(false)

    private val mInitListener = CopyOnWriteArrayList<InitListener<T>>()

    protected var mResult: TaskResult<T>? = null

    @Volatile
    protected var mHadInitFinish: Boolean = false

    fun tryInit() {
        tryInit(null)
    }

    fun tryInit(callback: InitListener<T>? = null) {
        callback?.apply { addInitListener(this) }
        // Later calls only register their callback.
        if (mHadStartInit.compareAndSet(false, true)) {
            AccountLog.i(getName(), "tryInit start")
            try {
                run()
            } catch (e: Exception) {
                // An exception thrown by run() finishes the task with error -100 and the exception
                // message.
                AccountLog.e(getName(), "tryInit error", e)
                val taskResult = TaskResult<T>().also {
                    it.error = -100
                    it.errorMsg = e.message ?: ""
                }
                notifyInitFinish(taskResult)
            }
        }
    }



    protected abstract fun getName(): String

    protected abstract fun run()


    fun addInitListener(callback: InitListener<T>) {
        // An unlocked fast path, rechecked inside the lock. A listener added while
        // notifyInitFinish runs is therefore either in the list it iterates or gets the result
        // directly.
        if (mHadInitFinish) {
            callback.onFinish(mResult ?: createEmptyResult())
        } else {
            synchronized(mInitListener) {
                if (!mHadInitFinish) {
                    mInitListener.add(callback)
                } else {
                    callback.onFinish(mResult ?: createEmptyResult())
                }
            }
        }
    }

    fun removeInitListener(callback: InitListener<T>) {
        synchronized(mInitListener) {
            mInitListener.remove(callback)
        }
    }

    fun notifyInitFinish(taskResult: TaskResult<T>) {
        // Once finished, later results are ignored.
        if (mHadInitFinish) return

        // The result is written before the volatile flag, so a thread that sees the flag also sees
        // mResult.
        mResult = taskResult
        mHadInitFinish = true

        synchronized(mInitListener) {
            mInitListener.forEach {
                it.onFinish(taskResult)
            }.also {
                // Clearing after the callbacks drops the references to the listeners.
                mInitListener.clear()
            }
        }
        AccountLog.i(
            getName(),
            "notifyInitFinish, error=${taskResult.error}, errorMsg=${taskResult.errorMsg}, data is null=${taskResult.data == null}"
        )
    }

    fun hadInitFinish(): Boolean {
        return mHadInitFinish
    }

    /**
     * Error -1 marks a result with no data, as distinct from the -100 of a failed run.
     */
    protected fun createEmptyResult() = TaskResult<T>().also {
        it.error = -1
        it.errorMsg = "empty result"
    }

}
