package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

/**
 * successCodes decides which business codes count as success; the cache is held per instance
 * unless one is injected, so sharing it across transports means passing the same object.
 */
class ArtifactsHttpTransport(
    private val httpClient: KmpHttpClient,
    private val successCodes: Set<Long>,
    private val resourceUrlCache: ResourceUrlCache = ResourceUrlCache(),
) : LibraryTransport {
    init {
        // Failing at construction means an empty set can never reach isSuccess.
        require(successCodes.isNotEmpty()) { "Artifacts success codes must be explicit" }
    }

    override suspend fun loadPage(request: LibraryPageTransportRequest): LibraryTransportResult {
        val response = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = LibraryEndpoint.sessionArtifacts(request.sessionId),
            queries = buildMap {
                put("query", request.query)
                put("page_size", request.pageSize.toString())
                // A null or blank token is left out, so the server is asked for the first page.
                request.rawPageToken?.takeIf { it.isNotBlank() }?.let { put("page_token", it) }
            },
            options = REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ArtifactMentionsPageDto.serializer()),
        )
        val requestId = response.requestId()
        // A transport-level error is treated as retryable; a statusCode of 0 or below becomes null
        // so no fake HTTP status is reported.
        response.error?.let { error ->
            val status = response.statusCode.takeIf { it > 0 }
            return LibraryTransportResult.Failure(
                code = status,
                httpStatus = status,
                message = error.message?.takeIf { it.isNotBlank() }
                    ?: response.statusMessage.ifBlank { "Artifact Mention request failed" },
                retryable = true,
                requestId = requestId,
            )
        }
        // Only 5xx counts as retryable here: 503 gives retryable=true, while 404 or 401 gives
        // false.
        if (response.statusCode !in 200..299) {
            return LibraryTransportResult.Failure(
                code = response.statusCode,
                httpStatus = response.statusCode,
                message = response.statusMessage.ifBlank { "Artifact Mention request failed" },
                retryable = response.statusCode >= 500,
                requestId = requestId,
            )
        }
        // A 2xx with no decodable envelope is still reported as a retryable failure.
        val body = response.data ?: return LibraryTransportResult.Failure(
            code = response.statusCode.takeIf { it > 0 },
            httpStatus = response.statusCode.takeIf { it > 0 },
            message = response.statusMessage.ifBlank { "Artifact Mention response is empty" },
            retryable = true,
            requestId = requestId,
        )
        // A business rejection is final (retryable=false) and reports the body's code narrowed to
        // Int instead of the HTTP status.
        if (!body.isSuccess(successCodes)) {
            return LibraryTransportResult.Failure(
                code = body.code?.toInt(),
                httpStatus = response.statusCode.takeIf { it > 0 },
                message = body.businessMessage.ifBlank { "Artifact Mention request failed" },
                retryable = false,
                requestId = requestId,
            )
        }
        val data = body.data
        // A null data or items list yields an empty page rather than a failure.
        val rawItems = data?.items.orEmpty().map { item -> item.toLibraryDto() }
        val thumbnailUris = rawItems.mapNotNull { it.thumbnail }
        val resolvedUrls = resolveImageResourceUrls(thumbnailUris)
        // An item whose thumbnail did not resolve keeps its original value unchanged.
        val resolvedItems = rawItems.map { item ->
            val resolvedThumbnail = item.thumbnail?.let { resolvedUrls[it] }
            if (resolvedThumbnail != null) {
                item.copy(thumbnail = resolvedThumbnail)
            } else {
                item
            }
        }
        return LibraryTransportResult.Success(LibraryPageDto(
            items = resolvedItems,
            nextPageToken = data?.nextPageToken,
        ))
    }

    override suspend fun loadThumbnail(
        request: LibraryThumbnailTransportRequest,
    ): LibraryThumbnailTransportResult {
        // 该传输不支持单独加载缩略图
        return LibraryThumbnailTransportResult.Unavailable
    }

    private fun ArtifactMentionItemDto.toLibraryDto(): LibraryArtifactDto {
        return LibraryArtifactDto(
            id = artifactId,
            type = mediumType,
            title = displayName,
            path = path,
            thumbnail = thumbnailUri,
            mimeType = mimeType,
        )
    }

    /**
     * 批量解析图片类型的 trae-res:// 资源为可访问的链接。
     * URI 格式为 `trae-res://image/{resource_key}`，调用 get_resource_url 换取 URL。
     * 已缓存的 URI 直接使用缓存结果，未命中的 URI 批量请求后回填缓存。
     */
    private suspend fun resolveImageResourceUrls(
        thumbnailUris: List<String>,
    ): Map<String, String> {
        val imageUris = thumbnailUris.mapNotNull { uri ->
            uri.toImageResourceStoreUri()?.let { storeUri -> uri to storeUri }
        }.distinctBy { (originalUri, _) -> originalUri }
        if (imageUris.isEmpty()) return emptyMap()
        val resultMap = mutableMapOf<String, String>()
        val uncachedStoreUris = mutableListOf<String>()
        val storeUriToOriginalUris = mutableMapOf<String, MutableList<String>>()
        imageUris.forEach { (originalUri, storeUri) ->
            val cached = resourceUrlCache.get(storeUri)
            if (cached != null) {
                resultMap[originalUri] = cached
            } else {
                uncachedStoreUris.add(storeUri)
                // A store URI can back several original strings, so every original receives the
                // URL once it arrives.
                storeUriToOriginalUris.getOrPut(storeUri) { mutableListOf() }.add(originalUri)
            }
        }
        if (uncachedStoreUris.isEmpty()) return resultMap
        // uncachedStoreUris may repeat a store URI for each differing original, so it is
        // deduplicated before the request.
        val uniqueUncached = uncachedStoreUris.distinct()
        val urlMap = requestResourceUrls(uniqueUncached)
        // 将新获取的 URL 缓存并填充结果
        urlMap.forEach { (storeUri, url) ->
            resourceUrlCache.put(storeUri, url)
            // Store URIs missing from the response are neither cached nor put in the result, so
            // they are asked for again on the next page load.
            storeUriToOriginalUris[storeUri].orEmpty().forEach { originalUri -> resultMap[originalUri] = url }
        }
        return resultMap
    }

    private suspend fun requestResourceUrls(storeUris: List<String>): Map<String, String> {
        if (storeUris.isEmpty()) return emptyMap()
        val bodyJson = buildJsonObject {
            putJsonArray("uri_list") {
                storeUris.forEach { uri -> add(JsonPrimitive(uri)) }
            }
        }
        val jsonStr = RESOURCE_URL_JSON.encodeToString(
            JsonObject.serializer(),
            bodyJson,
        )
        val response = httpClient.postResult(
            hostType = KmpHostType.Ai,
            path = LibraryEndpoint.RESOURCE_URL,
            body = jsonStr,
            options = RESOURCE_URL_REQUEST_OPTIONS,
            deserializer = ResourceUrlResponseDto.serializer(),
        )
        // Any failure yields an empty map, which leaves thumbnails unresolved instead of failing
        // the page.
        if (response.error != null || response.statusCode !in 200..299) return emptyMap()
        val body = response.data ?: return emptyMap()
        // When a key is in both maps, the convergedUrlMap entry wins because the right operand of
        // + overrides.
        return body.urlMap + body.convergedUrlMap
    }

    private fun String.toImageResourceStoreUri(): String? {
        val trimmed = trim()
        if (!trimmed.startsWith(IMAGE_RESOURCE_PREFIX)) return null
        val storeUri = trimmed.removePrefix(IMAGE_RESOURCE_PREFIX)
        if (storeUri.isBlank()) return null
        return storeUri
    }

    private companion object {
        val REQUEST_OPTIONS: KmpHttpRequestOptions = KmpHttpRequestOptions(
            operationName = "input_context_artifact_mentions",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Remote,
        )

        val RESOURCE_URL_REQUEST_OPTIONS: KmpHttpRequestOptions = KmpHttpRequestOptions(
            operationName = "input_context_artifact_thumbnail_resource_url",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Ai,
        )

        /**
         * Used only to encode the uri_list request body.
         */
        val RESOURCE_URL_JSON: Json = Json { ignoreUnknownKeys = true }

        const val IMAGE_RESOURCE_PREFIX = "trae-res://image/"
    }
}
