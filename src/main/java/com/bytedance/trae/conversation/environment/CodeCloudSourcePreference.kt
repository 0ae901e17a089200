/*
 * A repository and branch for a cloud code source; every field is optional, and the class is
 * Serializable.
 */
package com.bytedance.trae.conversation.environment

import java.io.Serializable

data class CodeCloudSourcePreference(
    val provider: String? = null,
    val repoId: String? = null,
    val repoUrl: String? = null,
    val repoName: String? = null,
    val branch: String? = null
) : Serializable
