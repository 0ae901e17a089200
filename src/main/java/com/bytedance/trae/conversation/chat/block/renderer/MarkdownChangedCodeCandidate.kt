package com.bytedance.trae.conversation.chat.block.renderer

/** A changed file of the turn that a markdown link may point at. */
data class MarkdownChangedCodeCandidate(
    val path: String,
    val fileAction: String?,
    val htmlRender: Boolean?,
)
