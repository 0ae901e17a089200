/*
 * Persists the per-mode task location and the cloud code source as versioned JSON strings in a
 * key-value backend, using Gson. Each load parses into a private stored shape, rejects a wrong
 * schema version, and maps back to a preference; unparsable JSON yields null instead of throwing.
 * The code source falls back to an older "selected_repo" entry and, when that holds a repository,
 * rewrites it in the current format. MTC mode never stores or returns IDE locations.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.CliType
import com.google.gson.Gson

internal class TaskEnvironmentMemoryRepository(
    private val backend: TaskEnvironmentMemoryBackend = AccountTaskEnvironmentMemoryBackend,
) {
    private val gson = Gson()

    fun loadLocation(mode: ChatMode): TaskLocationPreference? {
        val raw = backend.getString(locationKey(mode)) ?: return null
        val stored = runCatching { gson.fromJson(raw, StoredLocation::class.java) }.getOrNull() ?: return null
        // A record written with any other schema version is ignored, as if nothing were saved.
        if (stored.version != SCHEMA_VERSION) return null
        return when (stored.kind) {
            LOCATION_CLOUD -> TaskLocationPreference.Cloud
            LOCATION_WORK -> stored.toDesktop(CliType.LOCAL)
            // The MTC rule holds on load too, so an IDE entry under the MTC key still comes back
            // as null.
            LOCATION_IDE -> stored.toDesktop(CliType.IDE).takeIf { mode != ChatMode.MTC }
            else -> null
        }
    }

    fun saveLocation(mode: ChatMode, preference: TaskLocationPreference) {
        // IDE locations are never remembered in MTC mode.
        if (mode == ChatMode.MTC && preference is TaskLocationPreference.Desktop && preference.cliType == CliType.IDE) {
            return
        }
        val stored = when (preference) {
            TaskLocationPreference.Cloud -> StoredLocation(
                version = SCHEMA_VERSION,
                kind = LOCATION_CLOUD,
            )
            is TaskLocationPreference.Desktop -> StoredLocation(
                version = SCHEMA_VERSION,
                kind = when (preference.cliType) {
                    CliType.LOCAL -> LOCATION_WORK
                    CliType.IDE -> LOCATION_IDE
                    // A REMOTE desktop is stored as the cloud kind, so it loads back as plain
                    // Cloud, losing its device and workspace.
                    CliType.REMOTE -> LOCATION_CLOUD
                },
                deviceId = preference.deviceId,
                workspacePath = preference.workspace?.path,
                projectId = preference.workspace?.projectId,
                projectName = preference.workspace?.projectName,
            )
        }
        // MTC and CODE use separate keys, so each mode overwrites only its own previous value.
        backend.putString(locationKey(mode), gson.toJson(stored))
    }

    fun loadCodeCloudSource(): CodeCloudSourcePreference? {
        val stored = backend.getString(KEY_CODE_SOURCE)?.let {
            runCatching { gson.fromJson(it, StoredCodeSource::class.java) }.getOrNull()
        }
        // An unparsable or wrong-version record falls through to the legacy lookup below.
        if (stored != null && stored.version == SCHEMA_VERSION) {
            return stored.toPreference()
        }

        // Migration: a usable legacy repo is saved under the new key, which later loads read
        // first, so the legacy entry is not consulted again.
        return loadLegacyCodeSource()?.also(::saveCodeCloudSource)
    }

    fun saveCodeCloudSource(source: CodeCloudSourcePreference) {
        // Saving a source with no repository wipes both the new and the legacy key rather than
        // storing an empty record.
        if (!source.hasRepository()) {
            clearCodeCloudSource()
            return
        }
        backend.putString(
            KEY_CODE_SOURCE,
            gson.toJson(
                StoredCodeSource(
                    provider = source.provider,
                    repoId = source.repoId,
                    repoUrl = source.repoUrl,
                    repoName = source.repoName,
                    branch = source.branch,
                ),
            ),
        )
    }

    fun clearCodeCloudSource() {
        backend.remove(KEY_CODE_SOURCE)
        // Removing the legacy key too stops the next load from migrating the old repository back.
        backend.remove(KEY_LEGACY_SELECTED_REPO)
    }

    private fun loadLegacyCodeSource(): CodeCloudSourcePreference? {
        val raw = backend.getString(KEY_LEGACY_SELECTED_REPO) ?: return null
        val legacy = runCatching { gson.fromJson(raw, LegacyRepo::class.java) }.getOrNull() ?: return null
        val source = CodeCloudSourcePreference(
            repoId = legacy.id,
            repoUrl = legacy.repoUrl,
            repoName = legacy.subtitle?.takeIf { it.isNotBlank() } ?: legacy.title,
        )
        return source.takeIf { it.hasRepository() }
    }

    private fun StoredLocation.toDesktop(cliType: CliType): TaskLocationPreference.Desktop? {
        // Without a device id the whole location is discarded, not just its workspace.
        if (deviceId.isNullOrBlank()) return null
        // A blank or missing path drops the workspace but keeps the desktop location with its
        // device.
        val workspace = workspacePath
            ?.takeIf { it.isNotBlank() }
            ?.let { path ->
                WorkspacePreference(
                    path = path,
                    projectId = projectId,
                    projectName = projectName,
                )
            }
        return TaskLocationPreference.Desktop(
            deviceId = deviceId,
            cliType = cliType,
            workspace = workspace,
        )
    }

    private fun StoredCodeSource.toPreference(): CodeCloudSourcePreference? {
        val source = CodeCloudSourcePreference(
            provider = provider,
            repoId = repoId,
            repoUrl = repoUrl,
            repoName = repoName,
            branch = branch,
        )
        return source.takeIf { it.hasRepository() }
    }

    private fun CodeCloudSourcePreference.hasRepository(): Boolean {
        // Provider and branch alone do not count; a source with only branch "main" has no
        // repository.
        return !repoId.isNullOrBlank() || !repoUrl.isNullOrBlank() || !repoName.isNullOrBlank()
    }

    /**
     * The when is exhaustive, so a new ChatMode needs its own key here.
     */
    private fun locationKey(mode: ChatMode): String = when (mode) {
        ChatMode.MTC -> KEY_WORK_LOCATION
        ChatMode.CODE -> KEY_CODE_LOCATION
    }

    /**
     * An empty or unknown kind reaches the else branch of loadLocation and loads as null.
     */
    private data class StoredLocation(
        val version: Int = SCHEMA_VERSION,
        val kind: String = "",
        val deviceId: String? = null,
        val workspacePath: String? = null,
        val projectId: String? = null,
        val projectName: String? = null,
    )

    private data class StoredCodeSource(
        val version: Int = SCHEMA_VERSION,
        val provider: String? = null,
        val repoId: String? = null,
        val repoUrl: String? = null,
        val repoName: String? = null,
        val branch: String? = null,
    )

    /**
     * Shape of the older "selected_repo" JSON, read only by loadLegacyCodeSource.
     */
    private data class LegacyRepo(
        val id: String? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val repoUrl: String? = null,
    )

    private companion object {
        const val SCHEMA_VERSION = 1
        const val LOCATION_CLOUD = "cloud"
        const val LOCATION_WORK = "work"
        const val LOCATION_IDE = "ide"
        const val KEY_WORK_LOCATION = "task_environment_location_work_v1"
        const val KEY_CODE_LOCATION = "task_environment_location_code_v1"
        const val KEY_CODE_SOURCE = "task_environment_code_cloud_source_v1"
        const val KEY_LEGACY_SELECTED_REPO = "selected_repo"
    }
}
