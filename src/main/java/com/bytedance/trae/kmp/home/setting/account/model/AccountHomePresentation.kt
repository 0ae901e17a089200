/*
 * Carries the avatar URL and ByteCloud badge flag built from session state.
 */
package com.bytedance.trae.kmp.home.setting.account.model

data class AccountHomePresentation(
    val avatarUrl: String,
    val showByteCloudBadge: Boolean,
)
