/*
 * Gson-mapped agent config whose state callback flag defaults to enabled.
 */
package com.bytedance.trae.conversation.voice.network

import com.google.gson.annotations.SerializedName

data class AgentConfig(
    @SerializedName("EnableConversationStateCallback")
    val enableConversationStateCallback: Boolean = true,
)
