/*
 * Turns a plugin's skills JSON into SkillItem entries that are named under the plugin's command
 * name and installed id. The map method parses the JSON and resolves the plugin's display name,
 * command name and id. It then builds one enabled item for each usable skill entry and drops
 * entries listed as disabled abilities. A disabled plugin, bad JSON or any missing prerequisite
 * gives an empty list rather than an error.
 */
package com.bytedance.trae.conversation.plugin

import com.bytedance.trae.conversation.network.PluginItem
import com.bytedance.trae.conversation.network.SkillItem
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object PluginSkillMapper {
    fun map(plugin: PluginItem, skillsJson: String): List<SkillItem> {
        if (!plugin.enabled) {
            return emptyList()
        }

        // Malformed JSON, or JSON with no skills array, gives no skills.
        val skills = parseSkills(skillsJson) ?: return emptyList()
        // The display name falls back to name, and if both are blank the whole plugin contributes
        // nothing.
        val displayName = plugin.displayName
            ?.takeIf { it.isNotBlank() }
            ?: plugin.name
                .takeIf { it.isNotBlank() }
            ?: return emptyList()
        val commandName = buildPluginCommandName(plugin) ?: return emptyList()
        // The installed id wins over the plugin id, and it prefixes every skillId.
        val installedPluginId = plugin.installedPluginId
            ?.takeIf { it.isNotBlank() }
            ?: plugin.pluginId
                .takeIf { it.isNotBlank() }
            ?: return emptyList()

        return skills.mapNotNull { element ->
            val skill = element as? JsonObject ?: return@mapNotNull null
            val skillName = skill.string("name")
            val dirName = skill.string("dir_name")
            if (skillName == null && dirName == null) {
                return@mapNotNull null
            }

            // Without an explicit directory, the skill name in lower case is used.
            val skillDir = dirName ?: skillName!!.lowercase()
            // Disabled abilities are matched against the exact string skills/<dir>, so the case of
            // the directory matters.
            if (plugin.disabledAbilities.contains("skills/$skillDir")) {
                return@mapNotNull null
            }

            // Example: name "Lint" without dir_name gives dir "lint", skillId "<id>:skills/lint"
            // and name "<command>:Lint".
            val commandSuffix = skillName ?: skillDir
            val skillDisplayName = skill.string("display_name") ?: commandSuffix
            SkillItem(
                skillId = "$installedPluginId:skills/$skillDir",
                name = "$commandName:$commandSuffix",
                dirName = skillDir,
                description = skill.string("description"),
                enabled = true,
                displayName = "$displayName: $skillDisplayName",
                pluginName = displayName,
            )
        }
    }

    private fun parseSkills(raw: String): JsonArray? {
        return runCatching {
            val element = JsonParser.parseString(raw)
            when {
                element.isJsonArray -> element.asJsonArray
                // A malformed string or a "skills" value that is not an array throws inside
                // runCatching and ends as null.
                element.isJsonObject -> element.asJsonObject.getAsJsonArray("skills")
                else -> null
            }
        }.getOrNull()
    }

    private fun buildPluginCommandName(plugin: PluginItem): String? {
        val pluginName = plugin.name.takeIf { it.isNotBlank() } ?: return null
        val registry = plugin.registry?.takeIf { it.isNotBlank() }
        // Example: registry "hub" and name "fmt" give "hub:fmt"; a name that already holds a colon
        // is kept as it is.
        return if (registry == null || pluginName.contains(':')) pluginName else "$registry:$pluginName"
    }

    /**
     * Only JSON string values count, and they are trimmed; numbers, objects and whitespace-only
     * strings become null.
     */
    private fun JsonObject.string(key: String): String? {
        val element = get(key) ?: return null
        if (!element.isJsonPrimitive || !element.asJsonPrimitive.isString) {
            return null
        }
        return element.asString?.trim()?.takeIf { it.isNotEmpty() }
    }
}
