package com.bytedance.trae.kmp.home.automation.data

import kotlinx.coroutines.CompletableDeferred

/**
 * This only passes result along; it never completes it here.
 */
private suspend fun AutomationRepository.sendUpdateRequested(
    taskId: String,
    request: AutomationUpdateRequest,
    result: CompletableDeferred<AutomationMutationResult>,
) {
    events.send(AutomationRepository.Event.UpdateRequested(taskId, request, result))
}
