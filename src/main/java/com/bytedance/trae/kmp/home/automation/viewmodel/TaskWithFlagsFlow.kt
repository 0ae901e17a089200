/*
 * Wraps each emitted task in a triple whose two Boolean flags are always false, with one output
 * for each input.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationTask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TaskWithFlagsFlow(
    private val unsafeTransform: Flow<AutomationTask>
) : Flow<Triple<AutomationTask, Boolean, Boolean>> {
    public override suspend fun collect(collector: FlowCollector<Triple<AutomationTask, Boolean, Boolean>>) {
        return unsafeTransform.collect({
            // Both flags are fixed at false, so collectors get the task-plus-two-flags shape with
            // neither flag set.
            collector.emit(
                Triple(
                    it, false, false
                )
            )
        })
    }
}
