/*
 * Holds one selected context item as a value: kind, source, id and title are required, and all
 * other attributes are optional.
 */
package com.bytedance.trae.conversation.inputcontext

/**
 * Optional fields default to null; version defaults to 1.
 */
internal data class NativeSelectionToken(
    val version: Int = 1,
    val kind: String,
    val source: String,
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
)
