/*
 * Immutable record of one automation task, holding its identity, mode, schedule, string timestamps
 * and optional run settings, with a repository name recomputed on each read.
 */
package com.bytedance.trae.kmp.home.automation.data

/**
 * For repositoryName, " org/app/ " trims to "org/app" and yields "app", "/" trims to empty and
 * yields null, and a value without slashes is returned whole.
 */
data class AutomationTask(
    val id: String,
    val name: String,
    val mode: AutomationTaskMode,
    val description: String?,
    val enabled: Boolean,
    val schedule: AutomationCronSchedule,
    val createdAt: String,
    val updatedAt: String,
    val promptTemplate: String = "",
    val cron: String = "",
    val timezone: String? = null,
    val modelName: String? = null,
    val customModel: AutomationCustomModel? = null,
    val repoUrl: String? = null,
    val ref: String? = null,
    val source: AutomationTaskSource = AutomationTaskSource.Cloud,
    val cliId: String? = null,
) {
    // Last path segment of the repository URL, or null when it is missing or blank.
    val repositoryName: String?
        get() = repoUrl
            ?.trim()
            ?.trimEnd('/')
            ?.substringAfterLast('/')
            ?.takeIf { it.isNotBlank() }
}
