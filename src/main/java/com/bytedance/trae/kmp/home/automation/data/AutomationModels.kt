/*
 * Picks the model name shown for an automation and maps custom model settings and templates to
 * serialized DTOs. Both custom model mappers copy all ten fields one to one, so a new field must
 * be added to both. Template caching passes fixed "cloud" and "cron" values.
 */
package com.bytedance.trae.kmp.home.automation.data

fun resolveAutomationModelDisplayName(
    modelName: String?,
    displayModelName: String?,
    autoModelDisplayName: String
): String {
    // A non-blank display name wins after trimming, e.g. " X " returns "X" whatever modelName is.
    displayModelName?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    // Blank, null or "auto" in any case falls back to autoModelDisplayName, e.g. "AUTO" yields it.
    return modelName?.trim()?.takeIf { it.isNotEmpty() && !it.equals("auto", ignoreCase = true) }
        ?: autoModelDisplayName
}

fun AutomationCustomModelDto.toDomain(): AutomationCustomModel {
    return AutomationCustomModel(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens
    )
}

fun AutomationCustomModel.toDto(): AutomationCustomModelDto {
    return AutomationCustomModelDto(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens
    )
}

/**
 * The prompt becomes a single text part and the mode enum name is lowercased.
 */
fun AutomationTemplate.toCacheDto(): AutomationTemplateDto {
    return AutomationTemplateDto(
        id,
        name,
        description,
        iconUrl,
        "cloud",
        AutomationPromptParts.singleText(prompt),
        mode.name.lowercase(),
        "cron",
        AutomationTriggerConfigDto(cron, timezone),
        modelName,
        customModel?.toDto(),
        repoUrl,
        ref
    )
}
