/*
 * Hands back the batch of sensor data from SensorWindow as JSON and refuses to run on the main
 * thread. An empty batch is a -1000 failure.
 */
package com.bytedance.badger.module

import android.content.Context
import android.os.Looper
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataJson
import com.bytedance.badger.event.EventRecorder
import com.bytedance.badger.module.BadgerModuleBase.BadgerRequestData
import com.bytedance.badger.service.SensorWindow

/**
 * 动态获取该模块之间的传感器数据
 *
 * */
internal open class SensorEventDataModule : FeatureGatedModule() {

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        // Checked first, so a rejected call on the main thread consumes no batch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return BadgerResult.Failure(-999, "cannot be called on the main thread.")
        }

        // touches the EventRecorder object so that it is loaded
        EventRecorder
        val jsonResult = SensorWindow.consumeBatch()
        // length counts the top-level keys of the JSON object, so an object with no entries is
        // reported as empty.
        return if (jsonResult.length() <= 0) {
            BadgerResult.Failure(-1000, "empty")
        } else {
            BadgerResult.Success(DataJson(jsonResult))
        }
    }
}
