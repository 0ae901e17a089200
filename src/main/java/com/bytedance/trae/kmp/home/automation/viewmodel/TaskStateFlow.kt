/*
 * Maps each emitted automation state to the model's task, plus two flags for that task's id, one
 * triple per state.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationState
import com.bytedance.trae.kmp.home.automation.data.AutomationTask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TaskStateFlow(
    private val unsafeTransform: Flow<AutomationState>,
    private val model: AutomationDetailViewModel
) : Flow<Triple<AutomationTask?, Boolean, Boolean>> {
    public override suspend fun collect(collector: FlowCollector<Triple<AutomationTask?, Boolean, Boolean>>) {
        return unsafeTransform.collect({
            // The task is null when tasksById has no entry for taskId; the first flag tests
            // pendingTaskIds and the second togglePendingTaskIds, reading taskId anew for each
            // state.
            collector.emit(
                Triple(
                    it.tasksById.get(model.taskId), it.pendingTaskIds.contains(  model.taskId), 
                        it.togglePendingTaskIds.contains(  model.taskId)
                )
            )
        })
    }
}
