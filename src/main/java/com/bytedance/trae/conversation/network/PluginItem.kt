package com.bytedance.trae.conversation.network

import com.bytedance.trae.conversation.plugin.tagThemeColorToken
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A plugin installed for the account: its ids (the installed copy and the marketplace entry), its
 * names, the registry and version its skills are read from, and the connector it needs authorized,
 * if any.
 */
data class PluginItem(
    @SerializedName("plugin_id") val pluginId: String = "",
    @SerializedName("marketplace_plugin_id") val marketplacePluginId: String? = null,
    @SerializedName("installed_plugin_id") val installedPluginId: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("origin_plugin_name") val originPluginName: String? = null,
    @SerializedName("registry") val registry: String = "",
    @SerializedName("version") val version: String = "",
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("disabled_abilities") val disabledAbilities: List<String> = emptyList(),
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("ui_config") val uiConfig: JsonElement? = null,
    @SerializedName("connector_provider") val connectorProvider: String? = null,
    @SerializedName("connector_authorized") val connectorAuthorized: Boolean = true,
) {
    /** The theme colour token the plugin's tag is drawn with, from its UI config. */
    val tagThemeColorToken: String?
        get() = uiConfig.tagThemeColorToken()
}
