package com.bytedance.trae.kmp.home.automation.data

import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object AutomationTaskMapper {
    private val json = Json { ignoreUnknownKeys = true }

    fun mapPage(items: List<AutomationTaskDto>): List<AutomationTask> {
        // When two items share an id, associateBy keeps the later one, so the last duplicate in
        // the page wins.
        return items
            .mapNotNull { toDomain(it) }
            .associateBy { it.id }
            .values
            .let(::sort)
    }

    fun sort(items: Collection<AutomationTask>): List<AutomationTask> {
        return items.sortedWith(
            compareByDescending<AutomationTask> { it.updatedAt.timestampOrNull() ?: it.createdAt.timestampOrNull() ?: Long.MIN_VALUE }
                .thenBy { it.id }
        )
    }

    fun toDomain(dto: AutomationTaskDto): AutomationTask? {
        if (dto.id.isBlank()) return null
        // Trigger type and mode are compared case-insensitively, so "CRON" and "Work" are both
        // accepted.
        if (dto.triggerType.lowercase() != "cron") return null
        val mode = when (dto.mode.lowercase()) {
            "work" -> AutomationTaskMode.Work
            "code" -> AutomationTaskMode.Code
            else -> return null
        }
        return AutomationTask(
            dto.id,
            dto.name,
            mode,
            extractPromptText(dto.promptTemplate),
            dto.enabled,
            AutomationCronParser.parse(dto.triggerConfig?.cron),
            dto.createdAt,
            dto.updatedAt,
            dto.promptTemplate.orEmpty(),
            dto.triggerConfig?.cron.orEmpty(),
            dto.triggerConfig?.timezone,
            dto.modelName,
            dto.customModel?.toDomain(),
            dto.repoUrl,
            dto.ref,
        )
    }

    /**
     * Joins the contents of the "text" blocks of a JSON prompt template.
     * Returns the raw value when it is not in the expected block format.
     */
    fun extractPromptText(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        val element = runCatching { json.parseToJsonElement(raw) }.getOrNull() ?: return raw
        val blocks = element as? JsonArray ?: return raw
        val texts = buildList {
            for (block in blocks) {
                // One malformed block anywhere gives up on parsing and returns raw, while non-text
                // blocks need no data field; for example, text "a", then an image block, then text
                // "b" gives "ab".
                val obj = block as? JsonObject ?: return raw
                val type = (obj["type"] as? JsonPrimitive)?.contentOrNull ?: return raw
                if (type != "text") continue
                val data = obj["data"] as? JsonObject ?: return raw
                val content = (data["content"] as? JsonPrimitive)?.contentOrNull ?: return raw
                add(content)
            }
        }
        // If no block has type text, the empty join becomes null rather than an empty string.
        return texts.joinToString("").ifEmpty { null }
    }

    private fun String.timestampOrNull(): Long? {
        return runCatching { Instant.parse(this).toEpochMilliseconds() }.getOrNull()
    }
}
