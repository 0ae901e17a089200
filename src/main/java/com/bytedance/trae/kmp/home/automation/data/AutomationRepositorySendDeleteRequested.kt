package com.bytedance.trae.kmp.home.automation.data

import kotlinx.coroutines.CompletableDeferred

/**
 * This only passes result along; it never completes it here.
 */
private suspend fun AutomationRepository.sendDeleteRequested(taskId: String, result: CompletableDeferred<Boolean>) {
    events.send(AutomationRepository.Event.DeleteRequested(taskId, result))
}
