/*
 * Carries one image part's type plus optional location, identifier and type fields, each
 * defaulting to null.
 */
package com.bytedance.trae.kmp.artifacts.image

data class ConversationImagePartInput(
    val partType: String,
    val uri: String? = null,
    val filename: String? = null,
    val imageId: String? = null,
    val tosOid: String? = null,
    val mimeType: String? = null,
    val contentType: String? = null,
)
