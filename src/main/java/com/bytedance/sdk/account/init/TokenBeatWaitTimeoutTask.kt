/*
 * An InitTask that finishes with an empty result once a configured delay passes, waking its
 * waiters. A non-positive timeout finishes immediately.
 */
package com.bytedance.sdk.account.init

import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.account.settings.common.CommonConfigManager

object TokenBeatWaitTimeoutTask : InitTask<Unit>() {

    private const val TAG = "TokenBeatWaitTimeoutTask"
    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        val timeout = CommonConfigManager.getTokenBeatWaitInitTimeout().toLong()
        if (timeout > 0) {
            // postDelayed treats the timeout as milliseconds and runs the completion on the main
            // thread.
            handler.postDelayed({
                notifyInitFinish(createEmptyResult())
            }, timeout)
        } else {
            notifyInitFinish(createEmptyResult())
        }
    }

    override fun getName(): String {
        return TAG
    }
}
