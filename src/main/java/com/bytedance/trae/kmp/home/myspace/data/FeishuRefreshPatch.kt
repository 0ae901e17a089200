/*
 * Pairs an artifact id with a refresh state and an optional display name.
 */
package com.bytedance.trae.kmp.home.myspace.data

internal data class FeishuRefreshPatch(
    val artifactId: String,
    val state: FeishuRefreshState,
    val displayName: String?,
)
