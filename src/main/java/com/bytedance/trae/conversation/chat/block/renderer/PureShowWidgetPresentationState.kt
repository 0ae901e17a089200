/*
 * Remembers across resolve calls which widget id is current and whether completed content has been
 * shown for it. A widget that rendered once keeps showing that content while its group is
 * unfinished. A new id clears this memory, and so does the first call after creation or reset.
 */
package com.bytedance.trae.conversation.chat.block.renderer

internal class PureShowWidgetPresentationState {
    private var initialized = false
    private var currentWidgetId: String? = null
    private var hasCompletedContent = false

    fun resolve(
        widgetId: String?,
        groupFinished: Boolean,
        hasRenderableCode: Boolean,
    ): PureShowWidgetPresentationDecision {
        // Null ids compare equal, so null followed by null is not a change.
        val widgetChanged = !initialized || widgetId != currentWidgetId
        if (widgetChanged) {
            initialized = true
            currentWidgetId = widgetId
            hasCompletedContent = false
        }

        val mode = when {
            groupFinished && hasRenderableCode -> {
                hasCompletedContent = true
                PureShowWidgetPresentationMode.SHOW_COMPLETED
            }
            // A finished group without renderable code drops any remembered completion. For
            // example, finished with code gives SHOW_COMPLETED, and then finished without code
            // gives SHOW_LOADING.
            groupFinished -> {
                hasCompletedContent = false
                PureShowWidgetPresentationMode.SHOW_LOADING
            }
            hasCompletedContent -> PureShowWidgetPresentationMode.KEEP_COMPLETED
            else -> PureShowWidgetPresentationMode.SHOW_LOADING
        }
        return PureShowWidgetPresentationDecision(
            mode = mode,
            widgetChanged = widgetChanged,
        )
    }

    fun reset() {
        initialized = false
        currentWidgetId = null
        hasCompletedContent = false
    }
}
