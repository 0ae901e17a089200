/*
 * Describes one context entry; only id, source, kind and title must be given, while all other
 * fields default to null or false.
 */
package com.bytedance.trae.kmp.inputcontext.data

/**
 * Generated equality compares all fields, not just id.
 */
data class ContextItem(
    val id: String,
    val source: ContextSource,
    val kind: ContextItemKind,
    val title: String,
    val subtitle: String? = null,
    val path: String? = null,
    val url: String? = null,
    val thumbnail: String? = null,
    val contentType: String? = null,
    val mimeType: String? = null,
    val updatedAtMillis: Long? = null,
    val pinnedAtMillis: Long? = null,
    val origin: String? = null,
    val location: ContextItemLocation? = null,
    val hasChildren: Boolean = false,
    val selection: InputContextSelection? = null,
)
