/*
 * Models one input-context entry with its source, kind, display text and optional locations, and
 * checks its invariants when it is constructed.
 */
package com.bytedance.trae.conversation.inputcontext

data class ContextItem(
    val id: String,
    val source: ContextSource,
    val kind: ContextItemKind,
    val title: String,
    val subtitle: String? = null,
    val path: String? = null,
    val url: String? = null,
    val command: String? = null,
    val thumbnail: String? = null,
    val contentType: String? = null,
    val updatedAtMillis: Long? = null,
    val origin: String? = null,
    val hasChildren: Boolean = false,
    val selectable: Boolean = true,
    val enabled: Boolean = true,
    val selection: InputContextSelection? = null,
) {
    init {
        require(id.isNotBlank()) { "item id must not be blank" }
        require(title.isNotBlank()) { "item title must not be blank" }
        // A null selection always passes; a non-null one must share this item's source, or require
        // throws IllegalArgumentException.
        require(selection == null || selection.source == source) {
            "item and selection must use the same source"
        }
    }
}
