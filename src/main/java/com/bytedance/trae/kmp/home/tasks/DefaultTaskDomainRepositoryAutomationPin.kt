package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.home.tasks.DefaultTaskDomainRepository.Event

private suspend fun DefaultTaskDomainRepository.requestAutomationPin(
    definition: TaskDefinition,
    event: Event.AutomationPinRequested,
    operationVersion: Long,
    operationGeneration: Long,
) {
    // The mutation goes to the backend matching the definition's own source. cacheSource records
    // that source for the completion event.
    val updated =
        when (definition.source) {
            TaskDefinitionSource.Cloud -> mutateCloudDefinition(definition, event.pinned)
            TaskDefinitionSource.Local -> mutateLocalDefinition(definition, event.pinned)
        }
    events.send(
        Event.AutomationPinCompleted(
            identity = event.identity,
            requestVersion = operationVersion,
            generation = operationGeneration,
            definition = updated,
            result = event.result,
            cacheSource = definition.source,
        )
    )
}
