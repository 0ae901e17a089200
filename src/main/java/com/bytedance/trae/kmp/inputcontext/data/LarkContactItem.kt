/*
 * Describes one contact entry; the avatar URL and subtitle are optional and default to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class LarkContactItem(
    val id: String,
    val kind: LarkContactKind,
    val displayName: String,
    val avatarUrl: String? = null,
    val subtitle: String? = null,
)
