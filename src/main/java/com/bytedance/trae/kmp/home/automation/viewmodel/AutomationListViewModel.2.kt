package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationCronSchedule
import com.bytedance.trae.kmp.home.automation.data.AutomationPromptDocument
import com.bytedance.trae.kmp.home.automation.data.AutomationState
import com.bytedance.trae.kmp.home.automation.data.AutomationTask
import com.bytedance.trae.kmp.home.automation.data.AutomationTemplate

/**
 * Picks the count field for the current unit; the other two counts stay in the form but are
 * ignored.
 */
internal val AutomationFormState.intervalValue: Long
    get() =
        when (intervalUnit) {
            AutomationIntervalUnit.Minutes -> intervalMinutes
            AutomationIntervalUnit.Hours -> intervalHours
            AutomationIntervalUnit.Days -> intervalDays
        }

/**
 * Rebuilds the five-field cron (minute hour day-of-month month day-of-week) from the form fields
 * for the current repeat type.
 */
internal fun AutomationFormState.withBuiltCron(): AutomationFormState {
    // Cron day names indexed by the form's weekly day index (0 = Monday).
    val weekDays = listOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")
    return when (repeatType) {
        AutomationRepeatType.Daily -> copy(cron = "$timeMinute $timeHour * * *")

        // Days are sorted so the same set always gives the same string. Indices must be 0..6.
        // Example: days {4, 0} at 9:30 give "30 9 * * MON,FRI".
        AutomationRepeatType.Weekly ->
            copy(
                cron =
                    "$timeMinute $timeHour * * ${weeklyDays.sorted().joinToString(",") { weekDays[it] }}",
            )

        AutomationRepeatType.Monthly -> copy(cron = "$timeMinute $timeHour $monthlyDay * *")

        AutomationRepeatType.Interval ->
            when (intervalUnit) {
                AutomationIntervalUnit.Minutes -> copy(cron = "*/$intervalMinutes * * * *")
                AutomationIntervalUnit.Hours -> copy(cron = "$timeMinute */$intervalHours * * *")
                AutomationIntervalUnit.Days -> copy(cron = "$timeMinute $timeHour */$intervalDays * *")
            }

        // These types have no form fields to build from, so the existing cron is kept unchanged.
        AutomationRepeatType.Custom,
        AutomationRepeatType.Unavailable,
        -> copy(cron = cron)
    }
}

/**
 * Any schedule that is not a day or minute step maps to Hours.
 */
internal fun AutomationCronSchedule.toIntervalUnit(): AutomationIntervalUnit =
    when (this) {
        is AutomationCronSchedule.EveryDays -> AutomationIntervalUnit.Days
        is AutomationCronSchedule.EveryMinutes -> AutomationIntervalUnit.Minutes
        else -> AutomationIntervalUnit.Hours
    }

internal fun AutomationCronSchedule.toRepeatType(): AutomationRepeatType =
    when (this) {
        is AutomationCronSchedule.Daily -> AutomationRepeatType.Daily
        is AutomationCronSchedule.Weekly -> AutomationRepeatType.Weekly
        is AutomationCronSchedule.Monthly -> AutomationRepeatType.Monthly
        is AutomationCronSchedule.EveryMinutes -> AutomationRepeatType.Interval
        is AutomationCronSchedule.EveryHours,
        is AutomationCronSchedule.EveryDays,
        -> AutomationRepeatType.Interval
        AutomationCronSchedule.Custom -> AutomationRepeatType.Custom
        AutomationCronSchedule.Unavailable -> AutomationRepeatType.Unavailable
    }

/**
 * A null description is parsed as empty. The pending flags come from whether the id is in each
 * pending set.
 */
internal fun AutomationState.toUiState(scrollRevision: Long): AutomationUiState =
    AutomationUiState(
        tasks =
            tasks.map { task ->
                AutomationTaskUiItem(
                    id = task.id,
                    name = task.name,
                    mode = task.mode,
                    prompt =
                        AutomationPromptDocument
                            .parse(task.promptTemplate, task.description.orEmpty())
                            .readOnlyPresentation,
                    enabled = task.enabled,
                    schedule = task.schedule,
                    pending = task.id in pendingTaskIds,
                    togglePending = task.id in togglePendingTaskIds,
                )
            },
        nextPageToken = nextPageToken,
        hasLoadedFirstPage = hasLoadedFirstPage,
        isLoadingFirstPage = isLoadingFirstPage,
        isRefreshing = isRefreshing,
        isLoadingNextPage = isLoadingNextPage,
        nextPageFailed = nextPageFailed,
        templates =
            templates.map { template ->
                AutomationTemplateUiItem(
                    id = template.id,
                    name = template.name,
                    description = template.description,
                    iconUrl = template.iconUrl,
                )
            },
        hasLoadedTemplates = hasLoadedTemplates,
        isLoadingTemplates = isLoadingTemplates,
        scrollToTopRevision = scrollRevision,
    )

// Saturates at Long.MAX_VALUE instead of overflowing.
internal fun Long.safeIncrement(): Long = if (this == Long.MAX_VALUE) this else this + 1L
