/*
 * Location record in which only id is optional and defaults to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class LarkDocumentLocation(
    val id: String? = null,
    val name: String,
    val kind: String,
)
