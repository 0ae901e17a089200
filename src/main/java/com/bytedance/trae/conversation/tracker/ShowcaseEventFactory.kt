/*
 * Builds the showcase analytics events for an item being shown and for a click. Each puts position
 * first and then adds any parameters from ShowcaseAttribution.eventParams().
 */
package com.bytedance.trae.conversation.tracker

internal object ShowcaseEventFactory {
    fun itemShow(
        position: Int,
        attribution: ShowcaseAttribution,
    ): ShowcaseEvent {
        return ShowcaseEvent(
            name = "icube_showcase_item_show",
            params = buildMap {
                put("position", position)
                // Added after position, so an attribution key named position replaces the value
                // put above.
                putAll(attribution.eventParams())
            },
        )
    }

    fun click(
        position: Int,
        showcaseId: String,
        attribution: ShowcaseAttribution?,
    ): ShowcaseEvent {
        return ShowcaseEvent(
            name = "icube_showcase_click",
            params = buildMap {
                put("position", position)
                put("showcase_id", showcaseId)
                // A null attribution adds nothing; otherwise its keys can replace position or
                // showcase_id.
                attribution?.let { putAll(it.eventParams()) }
            },
        )
    }
}
