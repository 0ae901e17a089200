/*
 * Pairs the chosen widget presentation mode with whether the widget's identity changed.
 */
package com.bytedance.trae.conversation.chat.block.renderer

internal data class PureShowWidgetPresentationDecision(
    val mode: PureShowWidgetPresentationMode,
    val widgetChanged: Boolean,
)
