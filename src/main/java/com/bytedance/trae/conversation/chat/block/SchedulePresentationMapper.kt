/*
 * Turns a `Schedule` tool call on a parsed plan item into display rows and an optional final
 * status message, or returns null when the call is not shown. The caller supplies every label and
 * value text through `SchedulePresentationText`, so the mapper holds no wording of its own.
 * Parameters are read from the tool call's JSON through the private `string` helper, which treats
 * absent, non-primitive and blank members alike as null. Any required parameter that is missing
 * ends the mapping with null rather than a partial presentation.
 */
package com.bytedance.trae.conversation.chat.block

import com.bytedance.trae.im.model.MessagePartNormalizer
import com.bytedance.trae.im.model.ParsedPlanItem
import com.google.gson.JsonObject

/**
 * Maps a `Schedule` tool call carried by a plan item into a [SchedulePresentation].
 *
 * The presentation is produced only when:
 *  - `planItem.toolCallInfo.name == "Schedule"` and `action ∈ {create, update}`,
 *  - `planItem.confirmInfo.confirmStatus ∈ {unconfirmed, confirmed, skipped, skippedRun, canceled}`.
 */
object SchedulePresentationMapper {

    fun map(planItem: ParsedPlanItem, text: SchedulePresentationText): SchedulePresentation? {
        // 1. Must be a Schedule tool call create/update.
        val toolCall = planItem.toolCallInfo ?: return null
        if (toolCall.name != "Schedule") return null
        val params = toolCall.params ?: return null
        val action = params.string("action")?.lowercase() ?: return null
        if (action != "create" && action != "update") return null

        // 2. Must carry a known confirmStatus.
        val confirm = planItem.confirmInfo ?: return null
        val status = confirm.confirmStatus
        if (status !in setOf("unconfirmed", "confirmed", "skipped", "skippedRun", "canceled")) return null

        // 3. Required params.
        val name = params.string("name") ?: return null
        // The template counts as structured only if, after leading whitespace, it starts with "["
        // and parses into at least one part of type text, slash_command or feishu_doc; otherwise
        // `queryTemplate` is null.
        val queryTemplate = params.string("prompt_template")?.takeIf { template ->
            val parts = if (template.trimStart().startsWith("[")) {
                MessagePartNormalizer.parseQuery(template)
            } else {
                null
            }
            // A null parse result compares unequal to true, so a non-array template is dropped
            // here.
            parts?.any { part -> part.type == "text" || part.type == "slash_command" || part.type == "feishu_doc" } == true
        }
        // A structured template wins; otherwise the plain message, then the raw template.
        val prompt = queryTemplate ?: params.string("message") ?: params.string("prompt_template") ?: return null
        val mode = params.string("mode") ?: return null
        val cronExpr = params.string("cron_expression") ?: return null
        val env = params.string("execution_env") ?: return null
        val modelName = params.string("model_name") ?: return null

        // 4. Build rows.
        val envValue = buildString {
            // Any environment other than exactly "local" shows the cloud text.
            append(if (env == "local") text.local else text.cloud)
            // For example, env "local", repo_name "app" and git_ref "main" give the local text
            // followed by " · app · main"; repo_name wins over workspace_name when both are set.
            val ws = params.string("repo_name") ?: params.string("workspace_name")
            if (ws != null) {
                append(" · ")
                append(ws)
            }
            val branch = params.string("git_ref")
            if (branch != null) {
                append(" · ")
                append(branch)
            }
        }
        // Any mode other than exactly "work" is shown as code.
        val modeValue = if (mode == "work") text.work else text.code
        val freqValue = ScheduleCronFormatter.format(
            cronExpr = cronExpr,
            dailyText = text.daily,
            weekdayNames = text.weekdayNames
        )

        val rows = buildList {
            add(SchedulePresentation.Row(label = text.taskTitle, value = name))
            add(
                SchedulePresentation.Row(
                    label = text.taskDetails,
                    value = prompt,
                    preserveNewlines = queryTemplate != null
                )
            )
            add(SchedulePresentation.Row(label = text.taskType, value = modeValue))
            add(SchedulePresentation.Row(label = text.runFrequency, value = freqValue))
            add(SchedulePresentation.Row(label = text.executionEnv, value = envValue))
            // This row is optional, so the list holds six rows, or seven when runtime_env is
            // present.
            val runtimeEnv = params.string("runtime_env")
            if (runtimeEnv != null) {
                add(SchedulePresentation.Row(label = text.runtimeEnv, value = runtimeEnv))
            }
            add(SchedulePresentation.Row(label = text.model, value = modelName))
        }

        // "unconfirmed" falls to the else branch, so a pending schedule has no terminal message.
        val terminalMessage = when (status) {
            "confirmed" -> if (action == "create") text.confirmedCreate else text.confirmedUpdate
            "canceled", "skippedRun", "skipped" -> {
                // A non-blank skipReason takes priority and shows the editing text instead of the
                // canceled text.
                val hasEdits = !confirm.skipReason.isNullOrBlank()
                if (hasEdits) text.editing
                else if (action == "create") text.canceledCreate else text.canceledUpdate
            }
            else -> null
        }

        return SchedulePresentation(
            planId = planItem.id.orEmpty(),
            action = action,
            rows = rows,
            terminalMessage = terminalMessage
        )
    }

    private fun JsonObject.string(key: String): String? {
        val element = get(key) ?: return null
        // Guard against non-primitive members (objects/arrays) — an unexpected JSON shape would
        // otherwise throw UnsupportedOperationException out of `asString`.
        if (!element.isJsonPrimitive) return null
        // Blank values return null, so the fallback chain for the prompt moves on to the next key.
        return element.asString?.takeIf { it.isNotBlank() }
    }
}
