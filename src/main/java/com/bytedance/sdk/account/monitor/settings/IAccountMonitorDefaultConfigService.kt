/*
 * Supplies the fallback MonitorConfig; its seed defaults to the per-process random seed in
 * MonitorControlSettings.
 */
package com.bytedance.sdk.account.monitor.settings

import com.bytedance.news.common.service.manager.IService

interface IAccountMonitorDefaultConfigService : IService {
    val defaultMonitorConfig: MonitorConfig
    val defaultSeed: Int get() = MonitorControlSettings.defaultSeed
}
