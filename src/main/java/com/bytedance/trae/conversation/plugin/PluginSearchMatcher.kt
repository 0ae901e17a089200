/*
 * Checks whether a plugin matches a search keyword; a blank keyword matches every plugin.
 */
package com.bytedance.trae.conversation.plugin

import com.bytedance.trae.conversation.network.PluginItem

object PluginSearchMatcher {
    fun matches(plugin: PluginItem, keyword: String): Boolean {
        if (keyword.isBlank()) {
            return true
        }
        // A null name never matches, so a plugin matches if any of its non-null names contains the
        // keyword, ignoring case.
        return listOf(plugin.displayName, plugin.originPluginName, plugin.name)
            .any { value ->
                value?.contains(keyword, ignoreCase = true) == true
            }
    }
}
