/*
 * Public entry point for reporting monitoring events. Every onEvent overload ends in
 * MonitorProcessor.handleEvent, passing the monitorService obtained through ServiceDelegate.
 * ensureNotReachHere logs an error before forwarding to that same service. The overloads differ
 * only in how the JSON body is supplied: ready-made, built lazily, or assembled from key/value
 * pairs.
 */
package com.bytedance.sdk.account.monitor

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.service.manager.ServiceDelegate
import org.json.JSONException
import org.json.JSONObject

/**
 * 系统基础事件上报工具
 */
object AccountMonitor {

    private const val TAG = "AccountMonitor"

    private val monitorService: IAccountSdkMonitorService by ServiceDelegate(IAccountSdkMonitorService::class.java)

    /**
     * 上报监控事件
     * @param event 事件名
     * @param params json 数据体
     */
    @JvmStatic
    fun onEvent(
        event: String,
        params: JSONObject?
    ): Boolean {
        return onEvent(event, params, true)
    }

    /**
     * 上报监控事件
     * @param event 事件名
     * @param params json 数据体
     * @param needCommonParams 是否需要添加通用参数
     */
    @JvmStatic
    fun onEvent(
        event: String,
        params: JSONObject?,
        needCommonParams: Boolean
    ): Boolean {
        // A null params is replaced by an empty JSONObject, so the processor gets a body on this
        // path.
        return MonitorProcessor.handleEvent(
            event,
            params ?: JSONObject(),
            monitorService,
            needCommonParams
        )
    }

    /**
     * 上报监控事件
     * 此处参数为lambda表达式，由 MonitorProcessor 决定是否及何时执行
     * @param event 事件名
     * @param lazyParams json 数据体
     */
    @JvmStatic
    fun onEvent(
        event: String,
        lazyParams: () -> JSONObject
    ): Boolean {
        return MonitorProcessor.handleEvent(event, monitorService, lazyParams)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun onEvent(event: String, vararg params: Pair<String, Any?>): Boolean {
        // putOpt skips pairs whose key or value is null; JSONException comes from values org.json
        // rejects, such as non-finite numbers.
        return onEvent(event, JSONObject().apply {
            for ((key, value) in params) {
                putOpt(key, value)
            }
        })
    }

    @JvmStatic
    fun ensureNotReachHere(
        tr: Throwable,
        message: String,
        data: Map<String, String>?
    ) {
        AccountLog.e("BDAccountEnsureManager", "EnsureNotReachHere, message: $message", tr)
        monitorService.ensureNotReachHere(tr, message, data)
    }
}
