package com.bytedance.trae.kmp.home.automation.data

import kotlinx.coroutines.CompletableDeferred

private suspend fun AutomationRepository.sendCreateRequested(
    request: AutomationCreateRequest,
    result: CompletableDeferred<AutomationMutationResult>,
) {
    // This only passes result along; it never completes it here.
    events.send(AutomationRepository.Event.CreateRequested(request, result))
}
