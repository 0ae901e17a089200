/*
 * Plain document record whose location is optional and defaults to null when omitted.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class LarkDocumentItem(
    val documentId: String,
    val documentType: String,
    val title: String,
    val url: String,
    val latestModifyTimeMillis: Long,
    val source: String,
    val location: LarkDocumentLocation? = null,
)
