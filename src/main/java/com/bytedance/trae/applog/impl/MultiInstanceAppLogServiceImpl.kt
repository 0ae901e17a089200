package com.bytedance.trae.applog.impl

import com.bytedance.applog.AppLog
import com.bytedance.trae.applog.api.IMultiInstanceAppLog
import com.bytedance.trae.applog.api.IMultiInstanceAppLogService

private const val TAG = "MultiInstanceAppLog"

/**
 * 多实例 IAppLogService 实现
 *
 * 用于创建独立的 AppLog 实例
 */
internal class MultiInstanceAppLogServiceImpl : IMultiInstanceAppLogService {
    
    /**
     * 创建新的独立 AppLog 实例
     *
     * @return 独立的 IMultiInstanceAppLog 实现
     */
    override fun createInstance(): IMultiInstanceAppLog {
        // Each call wraps a fresh AppLog.newInstance() instead of a shared one; callers hold on to
        // the returned instance themselves.
        return MultiInstanceAppLog(AppLog.newInstance())
    }
}
