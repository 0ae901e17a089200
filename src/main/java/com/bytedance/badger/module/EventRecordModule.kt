/*
 * Returns the JSON that EventRecorder builds for the event given at construction. A missing or
 * zero create_time counts as not recorded and yields -998. Any exception while building yields
 * -999 with the exception's text.
 */
package com.bytedance.badger.module

import android.content.Context
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataJson
import com.bytedance.badger.data.EventReportEnum
import com.bytedance.badger.event.EventRecorder
import com.bytedance.badger.module.BadgerModuleBase.BadgerRequestData

/**
 * 获取已记录事件的信息
 **/

internal open class EventRecordModule(private val eventName: EventReportEnum) : FeatureGatedModule() {

    override fun getInfo(
        context: Context,
        config: String,
        requestData: BadgerRequestData
    ): BadgerResult {
        return try {
            val data =  EventRecorder.buildEventJson(eventName)
            // optLong gives 0 for an absent or non-numeric key, so both read as never recorded.
            if (data.optLong("create_time") == 0L) {
                BadgerResult.Failure(-998, "not record")
            } else {
                BadgerResult.Success(DataJson(data))
            }

        } catch (e: Exception) {
            BadgerResult.Failure(
                -999,
                e.toString()
            )
        }
    }

}
