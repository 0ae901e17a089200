package com.bytedance.trae.kmp.home.automation.data

import kotlinx.coroutines.CompletableDeferred

/**
 * This only passes result along; it never completes it here.
 */
private suspend fun AutomationRepository.sendTaskRequested(
    taskId: String,
    result: CompletableDeferred<AutomationTaskLoadResult>,
) {
    events.send(AutomationRepository.Event.TaskRequested(taskId, result))
}
