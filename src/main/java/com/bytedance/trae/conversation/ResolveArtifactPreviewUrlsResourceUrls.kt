/*
 * Looks up image URLs for resource URIs in one request against the AI host and returns only the
 * URIs that came back with a non-blank URL.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.fileupload.BizType
import com.bytedance.trae.conversation.fileupload.ConversationCopilotResourceUploadApi
import com.bytedance.trae.conversation.fileupload.GetResourceUrlRequest
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType

internal suspend fun resolveResourceUrls(resourceUris: List<String>): Map<String, String> {
    // Empty input returns before the client is built.
    if (resourceUris.isEmpty()) return emptyMap()

    val resourceUploadApi = ConversationCopilotResourceUploadApi(
        baseUrlProvider = { HostResolver.getBaseUrl(HostType.AI) },
    )

    // A failed call is treated as an empty response, so the result is an empty map rather than an
    // error.
    return (runCatching {
        resourceUploadApi.getResourceUrl(
            request = GetResourceUrlRequest(
                uris = resourceUris,
                bizType = BizType.Image,
            ),
        ).urlMap
    }.getOrNull() ?: emptyMap()).let { urlMap ->
        resourceUris.mapNotNull { uri ->
            urlMap[uri]
                ?.takeIf(String::isNotBlank)
                ?.let { url -> uri to url }
        }.toMap()
    }
}
