/*
 * Holds one contact record as kotlinx.serialization maps it to and from snake_case JSON keys; only
 * key, displayName and kind are required.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if a required property is missing, while absent optional ones stay null; a
 * default Json encoder leaves out properties that still equal their null defaults.
 */
@Serializable
data class LarkContactDto(
    val key: String,
    @SerialName("display_name") val displayName: String,
    val kind: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("open_id") val openId: String? = null,
    @SerialName("p2p_chat_id") val p2pChatId: String? = null,
    @SerialName("has_chatted") val hasChatted: Boolean? = null,
    @SerialName("is_cross_tenant") val isCrossTenant: Boolean? = null,
    @SerialName("chat_id") val chatId: String? = null,
    val description: String? = null,
    @SerialName("chat_mode") val chatMode: String? = null,
    val external: Boolean? = null,
)
