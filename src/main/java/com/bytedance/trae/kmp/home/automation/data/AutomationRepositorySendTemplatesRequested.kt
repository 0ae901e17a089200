package com.bytedance.trae.kmp.home.automation.data

import kotlinx.coroutines.CompletableDeferred

/**
 * This only passes result along; it never completes it here.
 */
private suspend fun AutomationRepository.sendTemplatesRequested(
    force: Boolean,
    result: CompletableDeferred<Boolean>,
) {
    events.send(AutomationRepository.Event.TemplatesRequested(force, result))
}
