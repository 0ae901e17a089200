package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.home.tasks.TaskCustomModel
import com.bytedance.trae.kmp.home.tasks.TaskDefinition
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionSource

/**
 * Returns null for a blank id, a trigger other than cron (any case), or a mode other than work or
 * code.
 */
fun TaskDefinition.automationTask(): AutomationTask? {
    if (taskId.isBlank() || !triggerType.equals("cron", ignoreCase = true)) return null
    val taskMode = when (mode.lowercase()) {
        "work" -> AutomationTaskMode.Work
        "code" -> AutomationTaskMode.Code
        else -> return null
    }
    // Every source other than Local maps to Cloud.
    return AutomationTask(
        id = taskId,
        name = title,
        mode = taskMode,
        description = AutomationTaskMapper.extractPromptText(promptTemplate),
        enabled = enabled,
        schedule = AutomationCronParser.parse(cron),
        createdAtEpochMs = createdAt,
        updatedAtEpochMs = updatedAt,
        promptTemplate = promptTemplate,
        cron = cron,
        timezone = timezone,
        modelName = modelName,
        customModel = customModel?.toAutomationCustomModel(),
        repoUrl = repoUrl,
        ref = ref,
        source = if (source == TaskDefinitionSource.Local) AutomationTaskSource.Local else AutomationTaskSource.Cloud,
        cliId = cliId,
    )
}

private fun TaskCustomModel.toAutomationCustomModel(): AutomationCustomModel = AutomationCustomModel(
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

/**
 * A null field keeps the current value. Schedule is re-parsed only when cron is given, so it stays
 * in step with cron. When modelTouched, customModel is replaced even by null.
 */
internal fun AutomationTask.applyUpdateRequest(request: AutomationUpdateRequest): AutomationTask =
    copy(
        name = request.name ?: name,
        description = request.prompt ?: description,
        promptTemplate = request.promptTemplate ?: promptTemplate,
        cron = request.cron ?: cron,
        schedule = request.cron?.let { AutomationCronParser.parse(it) } ?: schedule,
        repoUrl = request.repoUrl ?: repoUrl,
        ref = request.ref ?: ref,
        // A touched model without a name keeps the current model name
        modelName = (if (request.modelTouched) request.modelName else null) ?: modelName,
        customModel = if (request.modelTouched) request.customModel else customModel,
    )

/**
 * Only fields the request set are compared; fields it left null may differ freely.
 */
internal fun AutomationTask.matchesConfirmedUpdate(
    confirmed: AutomationTask,
    request: AutomationUpdateRequest,
): Boolean =
    (request.name == null || name == confirmed.name) &&
        (request.prompt == null || description == confirmed.description) &&
        (request.promptTemplate == null || promptTemplate == confirmed.promptTemplate) &&
        (request.cron == null || cron == confirmed.cron) &&
        (request.repoUrl == null || repoUrl == confirmed.repoUrl) &&
        (request.ref == null || ref == confirmed.ref) &&
        (!request.modelTouched || (modelName == confirmed.modelName && customModel == confirmed.customModel))
