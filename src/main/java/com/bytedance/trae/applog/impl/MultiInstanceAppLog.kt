package com.bytedance.trae.applog.impl

import com.bytedance.applog.IAppLogInstance
import com.bytedance.trae.applog.api.IMultiInstanceAppLog

/**
 * The app's side of one independent analytics instance: holds the SDK instance it wraps.
 */
internal class MultiInstanceAppLog(private val appLog: IAppLogInstance) : IMultiInstanceAppLog
