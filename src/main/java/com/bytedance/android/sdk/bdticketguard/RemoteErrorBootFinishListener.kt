/*
 * Holds an event name and its params until boot finishes, then reports them from an IO task.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootFinishManager
import com.bytedance.android.sdk.bdticketguard.utils.TGThreadUtils

import org.json.JSONObject

/**
 * 启动完成后在 IO 线程上报远端错误埋点
 */
class RemoteErrorBootFinishListener(
    private val eventName: String,
    private val eventParam: JSONObject
) : TicketGuardBootFinishManager.TicketGuardBootFinishListener {

    override fun onBootFinish() {
        // The report runs as an IO task, so onBootFinish returns without waiting for the event to
        // be sent.
        TGThreadUtils.submitIo {
            TicketGuardEventHelper.onEvent(eventName, eventParam)
        }
    }
}
