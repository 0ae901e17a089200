/*
 * Describes one picked context item, with optional fields that depend on its kind. Construction
 * throws IllegalArgumentException for a blank id or title.
 */
package com.bytedance.trae.conversation.inputcontext

data class InputContextSelection(
    val kind: InputContextSelectionKind,
    val source: ContextSource,
    val id: String,
    val title: String,
    val path: String? = null,
    val relatePath: String? = null,
    val url: String? = null,
    val command: String? = null,
    val contextId: String? = null,
    val contentType: String? = null,
    val mimeType: String? = null,
    val thumbnail: String? = null,
    val tagThemeColor: String? = null,
    val origin: String? = null,
    val subtitle: String? = null,
) {
    init {
        require(id.isNotBlank()) { "selection id must not be blank" }
        require(title.isNotBlank()) { "selection title must not be blank" }
        // isValidFor decides which kinds fit each source, so a kind from another source cannot be
        // paired with it.
        require(kind.isValidFor(source)) { "selection kind $kind does not belong to source $source" }
    }
}
