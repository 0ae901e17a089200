/*
 * Records the single compensation attempt CompensationManager keeps; finished and inProgress are
 * volatile since resume callbacks read them without holding the lock.
 */
package com.bytedance.badger.compensate

import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.monitor.TriggerStage

internal data class CompTask(
        @Volatile var finished: Boolean,
        @Volatile var inProgress: Boolean,
        var request: BadgerRequest,
        var triggerStage: TriggerStage,
        var isFirstReport: Boolean,
        var cause: Int,
        val createTime: Long
)
