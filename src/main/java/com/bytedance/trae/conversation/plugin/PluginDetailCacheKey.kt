/*
 * Bundles a registry, plugin id and version into one key that compares by value.
 */
package com.bytedance.trae.conversation.plugin

data class PluginDetailCacheKey(
    val registry: String,
    val pluginId: String,
    val version: String,
)
