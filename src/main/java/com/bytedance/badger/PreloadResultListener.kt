/*
 * Handles a device-fingerprint result produced during preload. It caches the result on the shared
 * DeviceFp1Task instance first, then reports it under the "preload" position with no error
 * messages.
 */
package com.bytedance.badger

import com.bytedance.badger.devicefp1.DeviceFp1Result
import com.bytedance.badger.devicefp1.DeviceFp1Task
import com.bytedance.badger.devicefp1.FpResultListener

class PreloadResultListener : FpResultListener {
    override fun onResult(result: DeviceFp1Result, taskStartTime: Long) {
        DeviceFp1Task.instance.cacheResult(result)
        DeviceFp1Task.instance.reportMonitor(
            position = "preload",
            result = result,
            executeDuration = taskStartTime,
            serviceErrMsg = null,
            providerErrMsg = null
        )
    }
}
