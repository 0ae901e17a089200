package com.bytedance.trae.kmp.artifacts.artifact

/**
 * Stripped from remote oids, so prefixed and bare forms map to the same key and file name.
 */
private const val REMOTE_RESOURCE_PREFIX = "trae-res://remote_resource/"

internal val ArtifactResourceResult.cacheAccessValue: ArtifactCacheAccess
    get() = when (this) {
        is ArtifactResourceResult.Ready -> cacheAccess
        is ArtifactResourceResult.Failed -> cacheAccess
    }

internal fun declaredImageFormat(request: ArtifactPrepareRequest): ArtifactImageFormat {
    // Drops parameters, so "image/svg+xml; charset=utf-8" still matches.
    val mime = request.mimeType.orEmpty().substringBefore(';').trim()
    if (mime.equals("image/svg+xml", ignoreCase = true)) return ArtifactImageFormat.Svg
    val name = request.displayName ?: request.reference.suggestedFileName() ?: return ArtifactImageFormat.Unknown
    // The query is ignored, so "icon.SVG?v=2" counts as SVG.
    return if (name.substringBefore('?').endsWith(".svg", ignoreCase = true)) ArtifactImageFormat.Svg else ArtifactImageFormat.Unknown
}

internal fun isSvgHeader(header: ByteArray): Boolean {
    if (header.isEmpty()) return false
    // Invalid UTF-8, such as a character cut off at the end of the header, is replaced rather than
    // thrown.
    val text = header.decodeToString()
    // Requires whitespace or '>' after "<svg", so a tag such as "<svgx" is not taken as the root.
    val rootStart = Regex("""<svg(?=\s|>)""", RegexOption.IGNORE_CASE).find(text)?.range?.first ?: return false
    val prefix = text.substring(0, rootStart).removePrefix("\uFEFF").trim()
    if (prefix.isEmpty()) return true
    // Only an XML declaration and comments may come before the root. Anything else, such as a
    // DOCTYPE, makes the header not count as SVG.
    val withoutXmlDeclaration = prefix.replace(Regex("""<\?xml[\s\S]*?\?>""", RegexOption.IGNORE_CASE), "")
    val withoutComments = withoutXmlDeclaration.replace(Regex("""<!--[\s\S]*?-->"""), "")
    return withoutComments.trim().isEmpty()
}

internal fun String.toZipFileName(): String {
    // For example, "dir/page.HTML" becomes "page.zip", "report" becomes "report.zip", and ""
    // becomes "artifact.zip".
    val name = substringAfterLast('/').substringAfterLast('\\').ifBlank { "artifact" }
    return when {
        name.endsWith(".html", ignoreCase = true) -> name.dropLast(5) + ".zip"
        name.endsWith(".htm", ignoreCase = true) -> name.dropLast(4) + ".zip"
        name.endsWith(".zip", ignoreCase = true) -> name
        else -> "$name.zip"
    }
}

private fun ArtifactResourceType.cacheResourceType(): String = when (this) {
    ArtifactResourceType.File -> "file"
    ArtifactResourceType.HtmlBundle -> "html_bundle"
}

internal fun ArtifactResourceRequest.logFields(): Map<String, Any?> = mapOf(
    "source" to source.name,
    "resource_type" to resourceType.name,
    "conversation_id" to conversationId,
    "cli_conversation_id" to cliConversationId,
    "message_id" to messageId,
    "artifact_path" to artifactPath,
)

private fun ArtifactReference.cacheResourceType(): String = when (this) {
    is ArtifactReference.ImageResource -> "image_resource"
    is ArtifactReference.RemoteResource -> "remote_resource"
    is ArtifactReference.ProductFile -> "product_file"
    is ArtifactReference.SessionAsset -> "session_asset"
    is ArtifactReference.DirectUrl -> "direct_url"
    is ArtifactReference.LocalUri -> "local_uri"
    is ArtifactReference.InlineImage -> "inline_image"
}

/**
 * Session asset paths are normalized, so "x.png", "/asset/x.png" and "\asset\x.png" share one key.
 * Unlike the other branches, a blank path still yields a key. LocalUri and InlineImage get null,
 * meaning no cache key.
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
        // The codec policy is part of the identity, so the same URL under two policies is cached
        // separately.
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

/**
 * ProductFile ignores fallbackIdentity and always uses its structured key.
 */
private fun ArtifactPrepareRequest.cacheKey(fallbackIdentity: String): String = when (val location = reference) {
    is ArtifactReference.ProductFile -> productFileCacheKey(location)
    else -> stableHash(fallbackIdentity)
}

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

private fun ArtifactReference.extensionSuffix(): String = when (this) {
    is ArtifactReference.LocalUri -> extensionSuffix(uri)
    is ArtifactReference.DirectUrl -> extensionSuffix(url.substringBefore('?'))
    is ArtifactReference.ProductFile -> extensionSuffix(path)
    is ArtifactReference.SessionAsset -> extensionSuffix(path)
    is ArtifactReference.ImageResource,
    is ArtifactReference.RemoteResource,
    is ArtifactReference.InlineImage -> ""
}

private fun extensionSuffix(path: String): String {
    val fileName = path.substringAfterLast('/')
    val extension = fileName.substringAfterLast('.', "")
    // Extensions over 12 characters count as none, and "a.tar.gz" gives ".gz". Only '/' is treated
    // as a separator here.
    return if (extension.isBlank() || extension.length > 12) "" else ".$extension"
}

// The cache identity currently depends only on the reference itself.
internal fun ArtifactPrepareRequest.cacheIdentity(referenceIdentity: String): String = referenceIdentity
