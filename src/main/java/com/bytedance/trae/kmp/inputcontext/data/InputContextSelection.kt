/*
 * Describes one selected context item as a data class: kind, source, id and title must be given,
 * and the eight other fields default to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class InputContextSelection(
    val kind: InputContextSelectionKind,
    val source: ContextSource,
    val id: String,
    val title: String,
    val path: String? = null,
    val relatePath: String? = null,
    val url: String? = null,
    val contextId: String? = null,
    val contentType: String? = null,
    val thumbnail: String? = null,
    val origin: String? = null,
    val subtitle: String? = null,
)
