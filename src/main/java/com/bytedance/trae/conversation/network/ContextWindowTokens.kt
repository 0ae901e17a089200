/*
 * Holds two optional token counts, dev and max; either may be null.
 */
package com.bytedance.trae.conversation.network

data class ContextWindowTokens(
    val dev: Long? = null,
    val max: Long? = null
)
