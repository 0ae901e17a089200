/*
 * Each init call starts main-looper message recording and then registers the leak watch manager
 * with the leak service.
 */
package com.bytedance.trae.apm.impl

import android.app.Application
import com.bytedance.crash.LeakService
import com.bytedance.crash.leak.LeakWatchManager
import com.bytedance.crash.looper.MessageRecorder
import com.bytedance.trae.apm.api.INpth

/** Crash capture for the process: records main-looper messages and watches for leaked objects. */
class NpthImpl : INpth {
    override fun init(application: Application) {
        MessageRecorder.start()
        LeakService.registerService(LeakWatchManager.getInstance())
    }
}
