/*
 * Decides if a task may run automatically: cloud tasks always pass, and others need an
 * authoritative catalog, a known online CLI, and an IDE version meeting the remote minimum.
 */
package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.settings.KmpRemoteSettings
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal object TaskAutomationCapability {
    data class Policy(
        val minimumVersion: String?
    )

    fun currentPolicy(): Policy {
        /**
         * Any exception or blank value while reading remote settings yields null, which later
         * makes every non-cloud task unsupported.
         */
        val minimumVersion = runCatching {
            KmpRemoteSettings.jsonObject(TOP_LEVEL_KEY)
                ?.get(MIN_VERSION_KEY)
                ?.jsonPrimitive
                ?.contentOrNull
                ?.takeIf { it.isNotBlank() }
        }.getOrNull()
        return Policy(minimumVersion = minimumVersion)
    }

    fun isSupported(
        definition: TaskDefinition,
        clis: Map<String, TaskCli>,
        catalogStatus: TaskCliCatalogStatus,
        policy: Policy = currentPolicy(),
    ): Boolean {
        if (definition.source == TaskDefinitionSource.Cloud) return true
        // Without an authoritative catalog, non-cloud tasks are refused before any CLI lookup.
        if (catalogStatus != TaskCliCatalogStatus.Authoritative) return false
        val cliId = definition.cliId ?: return false
        val cli = clis[cliId] ?: return false
        if (!cli.isOnline) return false

        // With no configured minimum, no CLI version qualifies.
        val minimumVersion = policy.minimumVersion ?: return false
        return NumericIdeVersion.isGreaterOrEqual(cli.ideVersion, minimumVersion)
    }

    private const val TOP_LEVEL_KEY = "cli_task_pin_min_ide_version"
    private const val MIN_VERSION_KEY = "solo_min_auto_task_version"
}
