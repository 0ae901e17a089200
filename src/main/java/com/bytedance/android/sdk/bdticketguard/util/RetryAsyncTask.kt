package com.bytedance.android.sdk.bdticketguard.util

import org.json.JSONException

/**
 * An interface to handle retry executions of an [execute] operation.
 */
interface RetryAsyncTask {

    /**
     * The hook that invoked to start
     * @param retryCount the execution count of this action
     */
    @Throws(InterruptedException::class, JSONException::class)
    fun execute(retryCount: Int, callback: Callback)

    /**
     * The interval of re-invoking in milliseconds
     */
    fun nextRetryDelayMillis(retryCount: Int): Long

    /**
     * Reports the outcome of one execute call. nextRetryDelayMillis gives the wait before the next
     * call.
     */
    interface Callback {
        fun onFailure()
        fun onSuccess()
    }
}
