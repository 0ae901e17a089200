/*
 * Holds two flags telling whether local work and code conversations exist.
 */
package com.bytedance.trae.conversation

data class MarketingTaskState(
    val hasLocalWorkConversation: Boolean,
    val hasLocalCodeConversation: Boolean
)
