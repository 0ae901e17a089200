/*
 * Resolves local artifact paths to download URLs with a single request for the current
 * conversation. Each path is converted to a request target, only distinct targets are sent, and
 * the returned URL map is read back for each original path.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.products.LocalArtifactPath
import com.bytedance.trae.im.service.GetDownloadUrlRequest
import com.bytedance.trae.im.service.IGetDownloadUrlApi
import com.bytedance.trae.network.response.HttpDataResult

internal suspend fun resolveLocalUrls(
    localArtifactPaths: List<String>,
    activity: ConversationActivity,
): Map<String, String> {
    // Empty input skips the network call entirely.
    if (localArtifactPaths.isEmpty()) return emptyMap()

    val conversationId = activity.viewModel.conversationId.value.orEmpty()
    val requestTargetBySourceId = localArtifactPaths.associateWith(LocalArtifactPath::requestTarget)

    // Any thrown error or non-success response yields an empty map, so every path is then dropped;
    // paths whose URL is missing or blank are dropped as well.
    val urlMap = runCatching {
        val response = IGetDownloadUrlApi.getDownloadUrlRawCall(
            GetDownloadUrlRequest(
                requestTargetBySourceId.values.distinct(),
                conversationId,
                "",
                true,
            ),
        )
        (response as? HttpDataResult.Success)?.bizResp?.data?.urlMap.orEmpty()
    }.getOrDefault(emptyMap())

    // The service may key the result by request target or by the original source id.
    return requestTargetBySourceId.mapNotNull { (sourceId, requestTarget) ->
        (urlMap[requestTarget] ?: urlMap[sourceId])
            ?.takeIf(String::isNotBlank)
            ?.let { url -> sourceId to url }
    }.toMap()
}
