/*
 * Holds one resource entry from the artifact results and turns it into a
 * LocalConversationShareResource, dropping entries that lack required fields.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class HubLocalConversationShareResource(
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("target")
    val target: String? = null,
    @SerializedName("resource_uri")
    val resourceUri: String? = null,
    @SerializedName("kind")
    val kind: String? = null,
    @SerializedName("content_hash")
    val contentHash: String? = null,
    @SerializedName("file_token")
    val fileToken: String? = null
) {
    /**
     * Returns null unless a path, resourceUri, kind and contentHash are all non-blank. The path
     * falls back to target, so path "" with target "a.png" gives path "a.png", while a blank
     * contentHash gives null. fileToken is optional, and a blank token becomes null.
     */
    fun toRemoteResourceOrNull(): LocalConversationShareResource? {
        val resolvedPath = path?.takeIf(String::isNotBlank) ?: target?.takeIf(String::isNotBlank) ?: return null
        val resolvedResourceUri = resourceUri?.takeIf(String::isNotBlank) ?: return null
        val resolvedKind = kind?.takeIf(String::isNotBlank) ?: return null
        val resolvedContentHash = contentHash?.takeIf(String::isNotBlank) ?: return null
        return LocalConversationShareResource(
            path = resolvedPath,
            resourceUri = resolvedResourceUri,
            kind = resolvedKind,
            contentHash = resolvedContentHash,
            fileToken = fileToken?.takeIf(String::isNotBlank)
        )
    }
}
