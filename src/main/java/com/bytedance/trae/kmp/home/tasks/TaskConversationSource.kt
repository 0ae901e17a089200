/*
 * Holds optional repository, ref and folder details for a task conversation; every field defaults
 * to null.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when any key is absent.
 */
@Serializable
data class TaskConversationSource(
    val repoUrl: String? = null,
    val repoName: String? = null,
    val ref: String? = null,
    val type: String? = null,
    val localFolder: String? = null,
    val remoteFolder: String? = null,
)
