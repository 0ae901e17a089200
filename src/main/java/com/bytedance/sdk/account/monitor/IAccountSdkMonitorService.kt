/*
 * Combines the IService contract with the monitor and ensure-manager interfaces. It adds per-event
 * common parameters, override parameters and a debug flag, all supplied by an implementation.
 */
package com.bytedance.sdk.account.monitor

import com.bytedance.news.common.service.manager.IService
import com.bytedance.sdk.account.monitor.api.IAccountEnsureManager
import com.bytedance.sdk.account.monitor.api.IAccountMonitor

interface IAccountSdkMonitorService : IService, IAccountMonitor, IAccountEnsureManager {

    fun getMonitorCommonParams(event: String): Map<String, Any?>

    fun isDebug(): Boolean

    fun getOverrideCommonParams(event: String): Map<String, Any?>
}
