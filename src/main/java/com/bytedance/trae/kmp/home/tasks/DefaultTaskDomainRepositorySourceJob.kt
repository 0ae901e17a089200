package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.home.tasks.DefaultTaskDomainRepository.Event
import com.bytedance.trae.kmp.home.tasks.DefaultTaskDomainRepository.Source

private suspend fun DefaultTaskDomainRepository.loadDefinitionSource(
    source: TaskDefinitionSource,
    currentGeneration: Long,
    requestVersion: Long,
) {
    // The source tag is paired with its own fetch, so the event always names the source that was
    // actually queried.
    val (resolvedSource, result) =
        when (source) {
            TaskDefinitionSource.Cloud -> Source.Cloud to fetchCloudDefinitions()
            TaskDefinitionSource.Local -> Source.Local to fetchLocalDefinitions()
        }
    val successful = result as SuccessfulRequest<List<TaskDefinition>>
    // The "source_refresh" reason and consumeRequestIdentity = true mark this load as a refresh
    // that uses up the pending request identity.
    events.send(
        Event.SourceLoaded(
            generation = currentGeneration,
            source = resolvedSource,
            result = successful,
            requestVersion = requestVersion,
            reason = "source_refresh",
            consumeRequestIdentity = true,
        )
    )
}
