package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.home.tasks.DefaultTaskDomainRepository.Event
import com.bytedance.trae.kmp.home.tasks.DefaultTaskDomainRepository.LocalDefinitionResponse

private suspend fun DefaultTaskDomainRepository.requestDetailDefinition(
    event: Event.DetailDefinitionRequested,
    requestGeneration: Long,
    requestVersion: Long,
) {
    // Cloud returns a preflight result directly. The local response is converted through
    // toPreflightResult.
    val result =
        when (event.source) {
            TaskDefinitionSource.Cloud -> fetchCloudDefinition(event.taskId)
            TaskDefinitionSource.Local ->
                fetchLocalDefinition(
                    cliId = requireNotNull(event.cliId),
                    taskId = event.taskId,
                ).toPreflightResult()
        }
    events.send(
        Event.DetailDefinitionCompleted(
            source = event.source,
            taskId = event.taskId,
            cliId = event.cliId,
            requestGeneration = requestGeneration,
            requestVersion = requestVersion,
            definitionLoadResult = result,
            result = event.result,
        )
    )
}

/**
 * A null response means the lookup failed, which is kept separate from Missing. Missing means the
 * definition is gone and becomes Deleted.
 */
private fun LocalDefinitionResponse?.toPreflightResult(): TaskDefinitionPreflightResult =
    when (this) {
        null -> TaskDefinitionPreflightResult.Failed
        is LocalDefinitionResponse.Found -> TaskDefinitionPreflightResult.Found(definition)
        LocalDefinitionResponse.Missing -> TaskDefinitionPreflightResult.Deleted
    }
