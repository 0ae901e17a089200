/*
 * Converts template DTOs into domain templates, silently dropping any entry that fails a check, so
 * the result can be shorter than the input.
 */
package com.bytedance.trae.kmp.home.automation.data

internal object AutomationTemplateMapper {
    fun map(items: List<AutomationTemplateDto>): List<AutomationTemplate> {
        return items.mapNotNull { dto ->
            if (dto.id.isBlank() || dto.name.isBlank()) return@mapNotNull null

            // Templates whose run target is local, in any letter case, are skipped.
            if (dto.runTarget.lowercase() == "local") return@mapNotNull null

            // A blank mode counts as Work; any other unknown mode drops the template.
            val mode = when (dto.mode.lowercase()) {
                "work", "" -> AutomationTaskMode.Work
                "code" -> AutomationTaskMode.Code
                else -> return@mapNotNull null
            }

            // Text extracted from the prompt template falls back to the raw description when it is
            // missing or blank.
            val prompt = AutomationTaskMapper.extractPromptText(dto.promptTemplate)
                ?.takeIf { it.isNotBlank() }
                ?: dto.description.orEmpty()
            // A missing trigger config yields an empty cron and a null timezone.
            val cron = dto.triggerConfig?.cron.orEmpty()

            AutomationTemplate(
                id = dto.id,
                name = dto.name,
                description = dto.description?.trim()?.takeIf { it.isNotEmpty() },
                iconUrl = dto.iconUrl?.trim()?.takeIf { it.isNotEmpty() },
                prompt = prompt,
                mode = mode,
                cron = cron,
                timezone = dto.triggerConfig?.timezone,
                modelName = dto.modelName,
                customModel = dto.customModel?.toDomain(),
                repoUrl = dto.repoUrl,
                ref = dto.ref
            )
        }
    }
}
