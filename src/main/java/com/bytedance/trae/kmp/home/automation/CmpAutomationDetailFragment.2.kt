package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.kmp.home.automation.data.AutomationCustomModel
import com.bytedance.trae.kmp.home.automation.data.AutomationTask
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskLoadResult
import com.bytedance.trae.kmp.home.automation.data.automationTask
import com.bytedance.trae.kmp.home.tasks.TaskCustomModel
import com.bytedance.trae.kmp.home.tasks.TaskDefinition
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionPreflightResult
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionSource

/**
 * Every definition built here is tagged as a cron schedule, whatever the target holds.
 */
private fun AutomationTaskDetailNavigation.Target.taskDefinition(
    definitionSource: TaskDefinitionSource,
): TaskDefinition = TaskDefinition(
    source = definitionSource,
    taskId = taskId,
    cliId = cliId,
    title = title,
    triggerType = "cron",
    mode = mode,
    0,
    promptTemplate = promptTemplate,
    cron = cron,
    timezone = timezone,
    modelName = modelName,
    customModel = customModel?.toTaskCustomModel(),
    repoUrl = repoUrl,
    ref = ref,
    enabled = enabled,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

// A local definition only exists for targets bound to a non-blank CLI id.
internal fun AutomationTaskDetailNavigation.Target.localDefinition(): TaskDefinition? {
    cliId?.takeIf { it.isNotBlank() } ?: return null
    return taskDefinition(TaskDefinitionSource.Local)
}

internal fun AutomationTaskDetailNavigation.Target.cloudAutomationTask(): AutomationTask? {
    // An incomplete target yields null rather than a partly filled cloud task.
    if (!isComplete) return null
    return taskDefinition(TaskDefinitionSource.Cloud).automationTask()
}

/**
 * A Found result whose definition cannot become an AutomationTask reports Failed, not NotFound.
 * Only Deleted maps to NotFound.
 */
internal fun TaskDefinitionPreflightResult.automationTaskLoadResult(): AutomationTaskLoadResult =
    when (this) {
        is TaskDefinitionPreflightResult.Found -> definition.automationTask()
            ?.let(AutomationTaskLoadResult::Content)
            ?: AutomationTaskLoadResult.Failed
        TaskDefinitionPreflightResult.Deleted -> AutomationTaskLoadResult.NotFound
        TaskDefinitionPreflightResult.Failed -> AutomationTaskLoadResult.Failed
    }

/**
 * Mode is passed as the lowercased enum constant name. The CLI id defaults to the task's own, but
 * callers may override it, including with null.
 */
fun AutomationTask.navigationTarget(
    source: String = "cloud",
    cliId: String? = this.cliId,
): AutomationTaskDetailNavigation.Target =
    AutomationTaskDetailNavigation.Target(
        taskId = id,
        source = source,
        cliId = cliId,
        title = name,
        promptTemplate = promptTemplate,
        mode = mode.name.lowercase(),
        cron = cron,
        timezone = timezone,
        repoUrl = repoUrl,
        ref = ref,
        modelName = modelName,
        customModel = customModel?.toNavigationCustomModel(),
        enabled = enabled,
        createdAt = createdAt,
        updatedAt = updatedAt,
        isComplete = true,
    )

/**
 * Only a Local source maps to "local"; every other source becomes "cloud". Fresh stays false
 * unless the caller asks for it.
 */
fun TaskDefinition.navigationTarget(
    freshForNavigation: Boolean = false,
): AutomationTaskDetailNavigation.Target =
    AutomationTaskDetailNavigation.Target(
        taskId = taskId,
        source = if (source == TaskDefinitionSource.Local) "local" else "cloud",
        cliId = cliId,
        title = title,
        promptTemplate = promptTemplate,
        mode = mode,
        cron = cron,
        timezone = timezone,
        repoUrl = repoUrl,
        ref = ref,
        modelName = modelName,
        customModel = customModel?.toNavigationCustomModel(),
        enabled = enabled,
        createdAt = createdAt,
        updatedAt = updatedAt,
        isComplete = true,
        freshForNavigation = freshForNavigation,
    )

/**
 * These three mappers copy the same ten fields one by one. A field added to one custom model type
 * must be added to all three, or it is silently dropped on the way through navigation.
 */
private fun AutomationTaskDetailNavigation.CustomModel.toTaskCustomModel(): TaskCustomModel =
    TaskCustomModel(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens,
    )

private fun AutomationCustomModel.toNavigationCustomModel():
    AutomationTaskDetailNavigation.CustomModel =
    AutomationTaskDetailNavigation.CustomModel(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens,
    )

private fun TaskCustomModel.toNavigationCustomModel():
    AutomationTaskDetailNavigation.CustomModel =
    AutomationTaskDetailNavigation.CustomModel(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens,
    )
