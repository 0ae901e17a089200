/*
 * Stores the detection result, or the failure text with code -1, in the owner's JSON under
 * "trust_device_info", then counts down the latch so that a waiting caller is released either way.
 */
package com.bytedance.badger.module

import com.bytedance.badger.collect.impl.helper.MiDetectHelper
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

internal class TrustDeviceCallback(
    val owner: MiTrustDeviceModule,
    val info: JSONObject,
    val latch: CountDownLatch,
) : MiDetectHelper.DetectCallback {
    override fun onResult(result: String, i: Int) {
        owner.putResult(info, "trust_device_info", result, i, "")
        latch.countDown()
    }

    override fun onFailure(e: Throwable) {
        owner.putResult(info, "trust_device_info", "", -1, "getTrustDeviceStatus# onFailure$e")
        latch.countDown()
    }

}
