/*
 * Reports whether a media library save succeeded, with an optional error message.
 */
package com.bytedance.trae.kmp.host

data class KmpMediaLibrarySaveResult(
    val isSuccess: Boolean,
    val errorMessage: String? = null,
)
