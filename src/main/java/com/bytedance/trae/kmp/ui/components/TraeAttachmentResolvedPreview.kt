/*
 * Describes a resolved attachment preview as a uri string plus a release call.
 */
package com.bytedance.trae.kmp.ui.components

interface TraeAttachmentResolvedPreview {
    val uri: String
    fun release()
}
