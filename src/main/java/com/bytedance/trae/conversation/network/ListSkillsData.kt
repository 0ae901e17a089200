/*
 * Gson model for one page of skills, where the list may arrive under either the items or the
 * skills key.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ListSkillsData(
    @SerializedName("items") val items: List<SkillItem> = emptyList(),
    @SerializedName("skills") val skills: List<SkillItem> = emptyList(),
    @SerializedName("total") val total: Long? = null,
    @SerializedName("next_page_token") val nextPageToken: String? = null
) {
    /**
     * Uses skills only when items is empty, so when both are filled, skills is ignored.
     */
    val allItems: List<SkillItem>
        get() = if (items.isEmpty()) skills else items
}
