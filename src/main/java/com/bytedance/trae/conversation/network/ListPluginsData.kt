/*
 * Gson model for one page of plugins, where the list may arrive under either of two JSON keys.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ListPluginsData(
    @SerializedName("items") val items: List<PluginItem> = emptyList(),
    @SerializedName("plugins") val plugins: List<PluginItem> = emptyList(),
    @SerializedName("total") val total: Long? = null,
    @SerializedName("next_page_token") val nextPageToken: String? = null
) {
    /**
     * Returns plugins only when items is empty, so a filled items list always wins over plugins.
     */
    val allItems: List<PluginItem>
        get() = if (items.isEmpty()) plugins else items
}
