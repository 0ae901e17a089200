/*
 * Holds one page of contact items plus an optional token for the next page.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class LarkContactsPage(
    val items: List<LarkContactItem>,
    val nextPageToken: String? = null,
)
