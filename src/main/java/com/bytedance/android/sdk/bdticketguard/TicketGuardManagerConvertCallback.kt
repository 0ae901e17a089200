/*
 * Bridges the TicketInitCallback listener to the task-result lambda form.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTask
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import com.bytedance.android.sdk.bdticketguard.init.toBoolean

/**
 * initTask is ignored, so each call just converts the result with toBoolean and passes it to
 * onFinish.
 */
fun convertCallback(callback: TicketInitCallback): (InitTask, InitTaskState.ResultTaskState) -> Unit =
    { initTask, initResult ->
        callback.onFinish(initResult.toBoolean())
    }
