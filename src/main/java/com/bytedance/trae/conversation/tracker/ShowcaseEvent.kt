/*
 * Carries one showcase analytics event: its name and its parameter map.
 */
package com.bytedance.trae.conversation.tracker

internal data class ShowcaseEvent(
    val name: String,
    val params: Map<String, Any>,
)
