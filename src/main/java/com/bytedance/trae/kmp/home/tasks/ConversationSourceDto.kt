/*
 * Decodes optional source fields from snake_case keys, defaulting absent ones to null, and maps
 * them into a TaskConversationSource.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationSourceDto(
    @SerialName("repo_url") val repoUrl: String? = null,
    @SerialName("repo_name") val repoName: String? = null,
    val ref: String? = null,
    val type: String? = null,
    @SerialName("local_folder") val localFolder: String? = null,
    @SerialName("remote_folder") val remoteFolder: String? = null
) {
    /**
     * Arguments pass positionally in declared order, so reordering parameters of matching types
     * swaps values without a compile error.
     */
    fun domain(): TaskConversationSource =
        TaskConversationSource(
            repoUrl,
            repoName,
            ref,
            type,
            localFolder,
            remoteFolder
        )
}
