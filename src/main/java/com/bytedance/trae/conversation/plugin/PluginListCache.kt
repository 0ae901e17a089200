/*
 * Fetches the installed plugins once and serves later reads from memory; a refresh replaces the
 * list, and the pickers narrow it to enabled plugins.
 */
package com.bytedance.trae.conversation.plugin

import com.bytedance.trae.conversation.network.IMarketplaceApi
import com.bytedance.trae.conversation.network.PluginItem

/** The account's installed plugins, kept once loaded; the skills pickers read their candidates from here. */
object PluginListCache {
    @Volatile
    private var plugins: List<PluginItem>? = null

    /** Loads the list again (after a connector is authorized, for one). */
    suspend fun refresh(): List<PluginItem>? = IMarketplaceApi.fetchPlugins()?.also { plugins = it }

    /**
     * A failed fetch leaves the list unloaded, so the next call fetches again; until then callers
     * get an empty list.
     */
    suspend fun getPlugins(): List<PluginItem> = plugins ?: refresh().orEmpty()

    /** The enabled plugins whose skills can be offered on a device's workspace. */
    suspend fun getPluginSkillCandidates(cliId: String, workspaceFolder: String): List<PluginItem> =
        getPlugins().filter { it.enabled }
}
