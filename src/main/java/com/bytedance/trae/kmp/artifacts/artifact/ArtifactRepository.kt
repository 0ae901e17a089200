/*
 * Turns artifact references and requests into local files. Top-level helpers derive cache keys,
 * file names and extension suffixes, and tell SVG images apart. ArtifactRepository finds where an
 * artifact is served: a remote session's explorer, the local hub, the resource-URL service or a
 * plain URL. It then downloads the bytes into the "cache" directory. prepareInRepositoryContext
 * runs each download as a callback under a per-key mutex and the disk cache's lookup/commit, and
 * returns a leased result that prepareHtmlBundle (unpacking into "bundles") or
 * prepareLocalImageResult can then refine.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import com.bytedance.trae.kmp.artifact.KmpArchiveExtractResult
import com.bytedance.trae.kmp.artifact.KmpArchiveExtractor
import com.bytedance.trae.kmp.artifact.KmpArtifactFileSystem
import com.bytedance.trae.kmp.artifact.KmpBinaryDownloadClient
import com.bytedance.trae.kmp.artifact.KmpFileReference
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.withRepositoryContext
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import com.bytedance.trae.kmp.artifacts.artifact.prepare as prepareArtifactReference

private const val REMOTE_RESOURCE_PREFIX = "trae-res://remote_resource/"

/**
 * Both result variants carry cache access data, so callers can read it without matching on the
 * variant.
 */
internal val ArtifactResourceResult.cacheAccessValue: ArtifactCacheAccess
    get() = when (this) {
        is ArtifactResourceResult.Ready -> cacheAccess
        is ArtifactResourceResult.Failed -> cacheAccess
    }

/**
 * Parameters after ';' are dropped, so "image/svg+xml; charset=utf-8" counts as SVG. Otherwise the
 * display name, or the reference's own file name, decides by a case-insensitive ".svg" ending once
 * any query is cut. Only Svg is conclusive; Unknown leaves the decision to sniffing the bytes.
 */
internal fun declaredImageFormat(request: ArtifactPrepareRequest): ArtifactImageFormat {
    val mime = request.mimeType.orEmpty().substringBefore(';').trim()
    if (mime.equals("image/svg+xml", ignoreCase = true)) return ArtifactImageFormat.Svg
    val name = request.displayName ?: request.reference.suggestedFileName() ?: return ArtifactImageFormat.Unknown
    return if (name.substringBefore('?').endsWith(".svg", ignoreCase = true)) ArtifactImageFormat.Svg else ArtifactImageFormat.Unknown
}

/**
 * True only when the first "<svg" root tag has nothing before it except a byte-order mark,
 * whitespace, XML declarations and comments. For example, `<?xml version="1.0"?><!-- x --><svg>`
 * passes, while `<html><svg>` or a DOCTYPE before the root leaves text and fails. A root beyond
 * the bytes given is not found.
 */
internal fun isSvgHeader(header: ByteArray): Boolean {
    if (header.isEmpty()) return false
    val text = header.decodeToString()
    // The lookahead requires whitespace or '>' after the tag name, so "<svgx" does not match.
    val rootStart = Regex("""<svg(?=\s|>)""", RegexOption.IGNORE_CASE).find(text)?.range?.first ?: return false
    val prefix = text.substring(0, rootStart).removePrefix("\uFEFF").trim()
    if (prefix.isEmpty()) return true
    // The lazy `[\s\S]*?` crosses line breaks but stops at the first closing "?>", so each
    // declaration is removed on its own.
    val withoutXmlDeclaration = prefix.replace(Regex("""<\?xml[\s\S]*?\?>""", RegexOption.IGNORE_CASE), "")
    val withoutComments = withoutXmlDeclaration.replace(Regex("""<!--[\s\S]*?-->"""), "")
    return withoutComments.trim().isEmpty()
}

/**
 * Takes the last segment after either slash kind; a blank segment becomes "artifact". For example,
 * "docs/Report.HTML" gives "Report.zip", "dir/" gives "artifact.zip", "page" gives "page.zip", and
 * "x.ZIP" is kept as is.
 */
internal fun String.toZipFileName(): String {
    val name = substringAfterLast('/').substringAfterLast('\\').ifBlank { "artifact" }
    return when {
        name.endsWith(".html", ignoreCase = true) -> name.dropLast(5) + ".zip"
        name.endsWith(".htm", ignoreCase = true) -> name.dropLast(4) + ".zip"
        name.endsWith(".zip", ignoreCase = true) -> name
        else -> "$name.zip"
    }
}

internal fun ArtifactResourceType.cacheResourceType(): String = when (this) {
    ArtifactResourceType.File -> "file"
    ArtifactResourceType.HtmlBundle -> "html_bundle"
}

/**
 * Values such as the conversation ids may be null and are logged as they are.
 */
internal fun ArtifactResourceRequest.logFields(): Map<String, Any?> = mapOf(
    "source" to source.name,
    "resource_type" to resourceType.name,
    "conversation_id" to conversationId,
    "cli_conversation_id" to cliConversationId,
    "message_id" to messageId,
    "artifact_path" to artifactPath,
)

internal fun ArtifactReference.cacheResourceType(): String = when (this) {
    is ArtifactReference.ImageResource -> "image_resource"
    is ArtifactReference.RemoteResource -> "remote_resource"
    is ArtifactReference.ProductFile -> "product_file"
    is ArtifactReference.SessionAsset -> "session_asset"
    is ArtifactReference.DirectUrl -> "direct_url"
    is ArtifactReference.LocalUri -> "local_uri"
    is ArtifactReference.InlineImage -> "inline_image"
}

/**
 * Each key hashes a string tagged with its kind, so equal ids of different kinds never share a
 * key. Blank ids or URLs give null, as do local URIs and inline images, which have no cache key
 * here. Unlike the other kinds, a session asset has no blank check.
 */
internal fun ArtifactPrepareRequest.cacheKey(): String? = when (val reference = reference) {
    is ArtifactReference.ImageResource ->
        reference.id.trim().takeIf(String::isNotBlank)?.let { stableHash(cacheIdentity("image|$it")) }
    is ArtifactReference.RemoteResource -> reference.oid.trim()
        .removePrefix(REMOTE_RESOURCE_PREFIX)
        .takeIf(String::isNotBlank)
        ?.let { stableHash(cacheIdentity("remote_resource|$it")) }
    is ArtifactReference.ProductFile -> productFileCacheKey(reference)
    is ArtifactReference.DirectUrl -> reference.url.trim().takeIf(String::isNotBlank)?.let {
        // The codec policy is part of the key, so one URL read under two policies is cached twice.
        stableHash(cacheIdentity("direct_url|${reference.codecPolicy.name}|$it"))
    }
    is ArtifactReference.SessionAsset -> stableHash(
        cacheIdentity(
            "session_asset|asset/${reference.path.trim().replace('\\', '/').removePrefix("/").removePrefix("asset/")}"
        )
    )
    is ArtifactReference.LocalUri,
    is ArtifactReference.InlineImage -> null
}

private fun ArtifactPrepareRequest.cacheKey(fallbackIdentity: String): String = when (val location = reference) {
    is ArtifactReference.ProductFile -> productFileCacheKey(location)
    else -> stableHash(fallbackIdentity)
}

/**
 * A structured key instead of a tagged hash. Local and LocalIde share the Local source and a
 * canonical path, so one local file reached either way maps to one entry. Remote paths are used
 * verbatim. The CLI conversation id is part of the key, so the same path in two conversations is
 * cached separately.
 */
private fun ArtifactPrepareRequest.productFileCacheKey(reference: ArtifactReference.ProductFile): String = ArtifactCacheKey(
    domain = cachePolicy.domain,
    source = when (reference.environment) {
        ArtifactEnvironment.Remote -> ArtifactSource.Remote
        ArtifactEnvironment.Local,
        ArtifactEnvironment.LocalIde -> ArtifactSource.Local
    },
    cliConversationId = context.cliConversationId,
    artifactId = when (reference.environment) {
        ArtifactEnvironment.Remote -> reference.path
        ArtifactEnvironment.Local,
        ArtifactEnvironment.LocalIde -> ArtifactLocator.canonicalLocalFilePath(reference.path)
    },
    rendition = ArtifactRendition.Original,
    resourceType = ArtifactResourceType.File,
).stableId()

/**
 * The last segment after '/' or '\', with any query cut from URLs. Null for inline images or when
 * that segment is blank, such as a path ending in '/'.
 */
internal fun ArtifactReference.suggestedFileName(): String? {
    val raw = when (this) {
        is ArtifactReference.ImageResource -> id
        is ArtifactReference.RemoteResource -> oid.removePrefix(REMOTE_RESOURCE_PREFIX)
        is ArtifactReference.ProductFile -> path
        is ArtifactReference.SessionAsset -> path
        is ArtifactReference.DirectUrl -> url.substringBefore('?')
        is ArtifactReference.LocalUri -> uri.substringBefore('?')
        is ArtifactReference.InlineImage -> return null
    }
    return raw.substringAfterLast('/').substringAfterLast('\\').takeIf(String::isNotBlank)
}

/**
 * Only kinds that carry a path or URL give a suffix; id-based and inline references give "".
 */
internal fun ArtifactReference.extensionSuffix(): String = when (this) {
    is ArtifactReference.LocalUri -> extensionSuffix(uri)
    is ArtifactReference.DirectUrl -> extensionSuffix(url.substringBefore('?'))
    is ArtifactReference.ProductFile -> extensionSuffix(path)
    is ArtifactReference.SessionAsset -> extensionSuffix(path)
    is ArtifactReference.ImageResource,
    is ArtifactReference.RemoteResource,
    is ArtifactReference.InlineImage -> ""
}

/**
 * Only '/' separates segments here. For example, "a/b.tar.gz" gives ".gz", "README" gives "", and
 * an extension longer than 12 characters also gives "".
 */
internal fun extensionSuffix(path: String): String {
    val fileName = path.substringAfterLast('/')
    val extension = fileName.substringAfterLast('.', "")
    return if (extension.isBlank() || extension.length > 12) "" else ".$extension"
}

// The cache identity currently depends only on the reference itself.
internal fun ArtifactPrepareRequest.cacheIdentity(referenceIdentity: String): String = referenceIdentity

private const val ARTIFACT_LOG_TAG = "KMP.ArtifactRepository"
private const val EXPLORER_PATH = "/api/remote/v1/explorer"
private const val LOCAL_FILE_PATH = "/api/solo_hub/v1/conversations/artifact/file"
private const val RESOURCE_URL_PATH = "/api/ide/v1/get_resource_url"
/**
 * The explorer envelope counts as successful with either code 0 or code 200.
 */
private val EXPLORER_SUCCESS_CODES = setOf(0L, 200L)
/**
 * Unknown response fields are ignored rather than failing decoding, and null fields are left out
 * when encoding.
 */
private val artifactJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}

/**
 * Makes artifacts available as local files: finds where one is served (a remote session's explorer,
 * the local hub, a resource URL), downloads it into the disk cache and hands out leases on the
 * cached file; HTML bundles are unpacked beside the cache.
 */
class ArtifactRepository(
    private val httpClient: KmpHttpClient,
    private val binaryTransport: KmpBinaryDownloadClient,
    internal val fileSystem: KmpArtifactFileSystem,
    private val archiveExtractor: KmpArchiveExtractor,
    private val ownerScope: CoroutineScope,
    private val repositoryDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ArtifactPreparer {
    /** Where a resolved artifact is downloaded from, and how its bytes are read. */
    data class ResolvedArtifactTransfer(
        val url: String,
        val headers: Map<String, String> = emptyMap(),
        val auth: KmpRequestAuth = KmpRequestAuth.None,
        val codecPolicy: ArtifactCodecPolicy = ArtifactCodecPolicy.None,
    )

    /** A download: an absolute URL, or a path on the local hub (starting with '/'). */
    data class LocatedDownload(
        val url: String,
        val headers: Map<String, String>,
        val auth: KmpRequestAuth,
    )

    /**
     * The outcome of a preparation callback. Ready may carry export fields that are copied into
     * the final result. Failed's message becomes the failure text, and its cache entry is
     * discarded.
     */
    sealed interface PreparedResource {
        data class Ready(val exportUri: String? = null, val exportFileName: String? = null) : PreparedResource
        data class Failed(val message: String) : PreparedResource
    }

    /**
     * The disk cache sees the "cache" directory through this adapter. Listing skips files ending
     * in ".part" and reports each file by its bare name and size; delete maps a name back to its
     * file under the directory.
     */
    internal val cache = ArtifactDiskCache(
        fileSystem = object : ArtifactCacheFileSystem {
            override suspend fun list(): List<ArtifactCacheFile> =
                fileSystem.list(CACHE_DIRECTORY)
                    .filterNot { it.path.endsWith(".part") }
                    .map { ArtifactCacheFile(it.path.substringAfterLast('/'), fileSystem.size(it)) }

            override suspend fun delete(reference: String): Boolean = fileSystem.delete(cacheFile(reference))
        },
    )

    /**
     * One mutex per cache key, created on first use. It serializes lookup, preparation and commit
     * for the same key, so concurrent requests do not download it twice, while different keys
     * proceed in parallel.
     */
    private val keyLocks = ConcurrentHashMap<String, Mutex>()

    suspend fun takeCacheStatsSample(): ArtifactCacheStatsSample = cache.statsSample()

    /** An image or file reference made local (ArtifactRepositoryPrepareArtifact.kt). */
    override suspend fun prepare(request: ArtifactPrepareRequest): ArtifactPrepareResult = prepareArtifactReference(request)

    /**
     * Serves [key] from the cache when its entry is there under the policy's validator; otherwise
     * runs [prepare] to write the file named by the cache reference, then records and leases it.
     */
    internal suspend fun prepareInRepositoryContext(
        key: String,
        cachePolicy: ArtifactCachePolicy,
        resourceType: String,
        extension: String,
        prepare: suspend (cacheKey: String, cacheReference: String) -> PreparedResource,
    ): ArtifactResourceResult = withRepositoryContext(repositoryDispatcher) {
        // The cache file name. For example, key "ab12" with extension ".png" is stored as
        // cache/ab12.png.
        val reference = key + extension
        keyLocks.getOrPut(key) { Mutex() }.withLock {
            // A hit returns a lease on the existing file without running the callback.
            when (val lookup = cache.lookup(reference, cachePolicy.validator)) {
                is ArtifactDiskCache.Lookup.Hit -> ArtifactResourceResult.Ready(
                    localUri = fileSystem.uri(cacheFile(reference)),
                    lease = lookup.lease,
                    cacheAccess = ArtifactCacheAccess(ArtifactCacheResult.Hit, entryBytes = lookup.entryBytes, resourceType = resourceType),
                )
                is ArtifactDiskCache.Lookup.Miss -> {
                    // The callback must write cache/<reference> itself; the cache only commits
                    // what it finds there afterwards.
                    val prepared = try {
                        prepare(key, reference)
                    } catch (cancel: CancellationException) {
                        cache.discard(reference)
                        throw cancel
                    } catch (error: Throwable) {
                        PreparedResource.Failed(error.message ?: "artifact preparation failed")
                    }
                    when (prepared) {
                        is PreparedResource.Failed -> {
                            // Discarding on failure means no partly written file is committed
                            // under this reference.
                            cache.discard(reference)
                            ArtifactResourceResult.Failed(
                                prepared.message,
                                ArtifactCacheAccess(ArtifactCacheResult.Miss, lookup.reason, resourceType = resourceType),
                            )
                        }
                        is PreparedResource.Ready -> {
                            // Commit records the written file and returns a lease on it. An entry
                            // flagged temporaryOversized is reported as an oversized bypass
                            // instead of a plain miss.
                            val (lease, entry) = cache.commit(reference, cachePolicy.validator)
                            ArtifactResourceResult.Ready(
                                localUri = fileSystem.uri(cacheFile(reference)),
                                lease = lease,
                                cacheAccess = ArtifactCacheAccess(
                                    result = if (entry.temporaryOversized) ArtifactCacheResult.OversizedBypass else ArtifactCacheResult.Miss,
                                    missReason = lookup.reason,
                                    entryBytes = entry.size,
                                    resourceType = resourceType,
                                ),
                                exportUri = prepared.exportUri,
                                exportFileName = prepared.exportFileName,
                            )
                        }
                    }
                }
            }
        }
    }

    /** Downloads one conversation or My Space artifact into the cache file [cacheReference]. */
    internal suspend fun prepareArtifactUncached(
        request: ArtifactResourceRequest,
        cacheKey: String,
        cacheReference: String,
    ): PreparedResource {
        // Remote artifacts are located by CLI conversation id and their path as given. Local ones
        // use the conversation id and a canonical path. No location gives a Failed result without
        // any download.
        val located = when (request.source) {
            ArtifactSource.Remote -> remoteFileDownload(request.cliConversationId, request.artifactPath)
            ArtifactSource.Local -> localFileDownload(request.conversationId, ArtifactLocator.canonicalLocalFilePath(request.artifactPath))
        } ?: return PreparedResource.Failed("artifact location failed")
        return download(located, cacheKey, cacheReference)
    }

    /**
     * Unpacks the cached bundle zip and points at its entry page: the requested .html file when the
     * bundle holds one of that name, else index.html. The zip stays leased and is what a download
     * exports.
     */
    internal suspend fun prepareHtmlBundle(
        request: ArtifactResourceRequest,
        bundle: ArtifactResourceResult.Ready,
    ): ArtifactResourceResult = withRepositoryContext(repositoryDispatcher) {
        // The extraction directory is named after the cached zip. For example, ".../ab12.zip"
        // unpacks into bundles/ab12, so the same zip always extracts to the same place.
        val archiveName = bundle.localUri.substringAfterLast('/')
        val destination = KmpFileReference("$BUNDLE_DIRECTORY/${archiveName.substringBeforeLast('.')}")
        val entry = when (val extracted = archiveExtractor.extractZip(cacheFile(archiveName), destination)) {
            is KmpArchiveExtractResult.Success -> HtmlArtifactEntryResolver.resolve(request.artifactPath, extracted.files)
            is KmpArchiveExtractResult.Failed -> {
                // Extraction failure is only logged; the missing entry page then produces the
                // failure below.
                KmpALog.warn(ARTIFACT_LOG_TAG, "extract_bundle_failed", request.logFields() + ("error_message" to extracted.message))
                null
            }
        }
        // The failure result carries no lease, so the zip's lease is released here; the cache
        // access data is kept for reporting.
        if (entry == null) {
            bundle.lease.release()
            return@withRepositoryContext ArtifactResourceResult.Failed("html bundle has no entry page", bundle.cacheAccess)
        }
        // The copy keeps the zip's lease and cache access, but opens the extracted entry page and
        // exports the zip under a name derived from the artifact path.
        bundle.copy(
            localUri = fileSystem.uri(KmpFileReference("${destination.path}/$entry")),
            exportUri = bundle.localUri,
            exportFileName = request.artifactPath.toZipFileName(),
        )
    }

    /** Where an image or file reference is downloaded from; null when it can't be located. */
    internal suspend fun resolve(request: ArtifactPrepareRequest): ResolvedArtifactTransfer? =
        when (val reference = request.reference) {
            is ArtifactReference.ProductFile -> when (reference.environment) {
                // Remote product files and session assets both go through the session's explorer.
                // Resource ids use the resource-URL service with no extra headers or auth, and
                // direct URLs keep their codec policy.
                ArtifactEnvironment.Remote -> remoteFileDownload(request.context.cliConversationId, reference.path)
                ArtifactEnvironment.Local,
                ArtifactEnvironment.LocalIde ->
                    localFileDownload(request.context.conversationId, ArtifactLocator.canonicalLocalFilePath(reference.path))
            }?.let { ResolvedArtifactTransfer(it.url, it.headers, it.auth) }
            is ArtifactReference.SessionAsset -> remoteFileDownload(
                request.context.cliConversationId,
                "asset/" + reference.path.trim().replace('\\', '/').removePrefix("/").removePrefix("asset/"),
            )?.let { ResolvedArtifactTransfer(it.url, it.headers, it.auth) }
            is ArtifactReference.ImageResource -> resourceUrl(reference.id.trim())?.let { ResolvedArtifactTransfer(it) }
            is ArtifactReference.RemoteResource -> resourceUrl(reference.oid.trim())?.let { ResolvedArtifactTransfer(it) }
            is ArtifactReference.DirectUrl -> reference.url.trim().takeIf(String::isNotBlank)
                ?.let { ResolvedArtifactTransfer(it, codecPolicy = reference.codecPolicy) }
            is ArtifactReference.LocalUri,
            is ArtifactReference.InlineImage -> null
        }

    /** Fetches [located] and stores its bytes as the cache file [cacheReference]. */
    internal suspend fun download(
        located: LocatedDownload,
        cacheKey: String,
        cacheReference: String,
        generated: Boolean = false,
    ): PreparedResource {
        // A URL starting with '/' is a path on the Ai host, such as the local hub path built by
        // localFileDownload, and goes through the HTTP client. Absolute URLs use the binary
        // transport.
        val result = if (located.url.startsWith("/")) {
            httpClient.getBytesResult(
                hostType = KmpHostType.Ai,
                path = located.url,
                headers = located.headers,
                options = KmpHttpRequestOptions(hostType = KmpHostType.Ai, auth = located.auth, operationName = "artifact_local_file"),
            )
        } else {
            binaryTransport.download(located.url, located.headers, located.auth)
        }
        val bytes = result.bytes
        // Any transport error, a non-2xx status or missing bytes counts as failure. An empty but
        // present body is written as a file. The logged endpoint drops the query string.
        if (result.error != null || result.statusCode !in 200..299 || bytes == null) {
            KmpALog.httpFailure(
                tag = ARTIFACT_LOG_TAG,
                operation = "download",
                endpoint = located.url.substringBefore('?'),
                statusCode = result.statusCode,
                headers = result.headers,
                errorType = result.error?.let { it::class.simpleName } ?: "HttpFailure",
                errorMessage = result.error?.message ?: result.statusMessage,
                fields = mapOf("cache_key" to cacheKey, "generated" to generated),
            )
            return PreparedResource.Failed("artifact download failed")
        }
        // The whole body is written in one call to the file the cache will commit.
        fileSystem.write(cacheFile(cacheReference), bytes)
        return PreparedResource.Ready()
    }

    /**
     * The prepared image: an SVG is told by its declared type or name, else by the file's first
     * bytes; anything else is a normal bitmap.
     */
    internal suspend fun prepareLocalImageResult(
        request: ArtifactPrepareRequest,
        transfer: ResolvedArtifactTransfer?,
        prepared: ArtifactResourceResult.Ready,
    ): ArtifactPrepareResult = withRepositoryContext(repositoryDispatcher) {
        val declared = declaredImageFormat(request)
        // A declared SVG skips reading the file; otherwise the first 1024 bytes are sniffed.
        val format = if (declared == ArtifactImageFormat.Svg) {
            declared
        } else {
            val header = runCatching {
                // The cached file name is recovered from the local URI's last segment. A read
                // error becomes an empty header, so the result falls back to Normal, never
                // Unknown.
                fileSystem.readHeader(cacheFile(prepared.localUri.substringAfterLast('/')), SVG_SNIFF_BYTES)
            }.getOrDefault(ByteArray(0))
            if (isSvgHeader(header)) ArtifactImageFormat.Svg else ArtifactImageFormat.Normal
        }
        ArtifactPrepareResult.Ready(
            artifact = PreparedArtifact.LocalFile(
                localUri = prepared.localUri,
                fileName = request.displayName ?: request.reference.suggestedFileName() ?: transfer?.url?.substringBefore('?')?.substringAfterLast('/'),
                mimeType = request.mimeType,
                lease = prepared.lease,
                imageFormat = format,
            ),
            cacheAccess = prepared.cacheAccess,
        )
    }

    /** A file in a remote session's sandbox, read through the session's explorer service. */
    private suspend fun remoteFileDownload(sessionId: String, path: String): LocatedDownload? {
        // Blank inputs return null before any request is made.
        if (sessionId.isBlank() || path.isBlank()) return null
        val result = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = EXPLORER_PATH,
            queries = mapOf("session_id" to sessionId),
            options = KmpHttpRequestOptions(hostType = KmpHostType.Remote, auth = KmpRequestAuth.CloudIdeToken, operationName = "artifact_explorer"),
            deserializer = ExplorerLocationEnvelope.serializer(),
        )
        val envelope = result.data
        // The URL is used only with a success code and a non-blank value; any other answer is
        // logged with its status and code and gives null.
        val explorerUrl = envelope?.data?.url?.takeIf { envelope.code in EXPLORER_SUCCESS_CODES && it.isNotBlank() }
        if (explorerUrl == null) {
            KmpALog.warn(
                ARTIFACT_LOG_TAG,
                "explorer_discovery_failed",
                mapOf("status" to result.statusCode, "code" to envelope?.code, "session_id" to sessionId),
            )
            return null
        }
        val url = "${explorerUrl.trimEnd('/')}/$sessionId/file?path=${encodeQueryValue(path)}"
        return LocatedDownload(url, emptyMap(), KmpRequestAuth.CloudIdeToken)
    }

    /** A file on the user's machine, read through the local hub. */
    private fun localFileDownload(conversationId: String, path: String): LocatedDownload? {
        // Only the path is checked for blank. The result is a relative path, so download fetches
        // it on the Ai host with user authorization.
        if (path.isBlank()) return null
        val url = "$LOCAL_FILE_PATH?conversation_id=${encodeQueryValue(conversationId)}&path=${encodeQueryValue(path)}"
        return LocatedDownload(url, emptyMap(), KmpRequestAuth.UserAuthorization)
    }

    /** The download URL the resource service gives a stored image or resource id. */
    private suspend fun resourceUrl(uri: String): String? {
        // The request asks for one id and reads the answer back from the map by that same id; a
        // missing or blank URL gives null.
        if (uri.isBlank()) return null
        val result = httpClient.postResult(
            hostType = KmpHostType.Ai,
            path = RESOURCE_URL_PATH,
            body = artifactJson.encodeToString(ImageResourceUrlRequestDto.serializer(), ImageResourceUrlRequestDto(listOf(uri), "artifact")),
            options = KmpHttpRequestOptions(hostType = KmpHostType.Ai, auth = KmpRequestAuth.CloudIdeToken, operationName = "artifact_resource_url"),
            deserializer = ImageResourceUrlResponseDto.serializer(),
        )
        return result.data?.urlMap?.get(uri)?.takeIf(String::isNotBlank)
    }

    /**
     * Every cache reference maps to a file directly under the "cache" directory.
     */
    private fun cacheFile(reference: String): KmpFileReference = KmpFileReference("${CACHE_DIRECTORY.path}/$reference")

    /**
     * Form encoding turns spaces into '+' and a literal '+' into "%2B". Replacing '+' afterwards
     * therefore changes only spaces, which become "%20".
     */
    private fun encodeQueryValue(value: String): String = java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    private companion object {
        val CACHE_DIRECTORY = KmpFileReference("cache")
        const val BUNDLE_DIRECTORY = "bundles"
        const val SVG_SNIFF_BYTES = 1024
    }
}
