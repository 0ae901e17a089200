/*
 * Builds ImagePreviewItem values, each wrapping one ArtifactReference variant, and the request
 * objects that open a preview or prepare one item. Most builders pass their text through as given,
 * but a few normalise it first. imagePreviewSourceItem picks the reference variant from the shape
 * of a raw path string. imagePreviewPrepareRequest turns an item into an ArtifactPrepareRequest,
 * carrying over the item's reference, cache policy and display metadata.
 */
package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCodecPolicy
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactEnvironment
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactReference
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactRequestContext

/**
 * Scheme prefixes that are stripped from ids before they are stored, so a prefixed id and a bare
 * id give the same reference.
 */
private const val IMAGE_RESOURCE_PREFIX = "trae-res://image/"
private const val REMOTE_RESOURCE_PREFIX = "trae-res://remote_resource/"

fun imagePreviewImageResourceItem(
    id: String,
    displayName: String? = null,
    mimeType: String? = null,
    contentDescription: String? = null,
): ImagePreviewItem = ImagePreviewItem(
    reference = ArtifactReference.ImageResource(id),
    displayName = displayName,
    mimeType = mimeType,
    contentDescription = contentDescription,
)

fun imagePreviewRemoteResourceItem(
    oid: String,
    displayName: String? = null,
    mimeType: String? = null,
    contentDescription: String? = null,
): ImagePreviewItem = ImagePreviewItem(
    reference = ArtifactReference.RemoteResource(
        oid = oid.removePrefix(REMOTE_RESOURCE_PREFIX),
    ),
    displayName = displayName,
    mimeType = mimeType,
    contentDescription = contentDescription,
)

fun imagePreviewProductFileItem(
    path: String,
    environment: ArtifactEnvironment,
    displayName: String? = null,
    mimeType: String? = null,
    contentDescription: String? = null,
): ImagePreviewItem = ImagePreviewItem(
    reference = ArtifactReference.ProductFile(
        path = path,
        environment = environment,
    ),
    displayName = displayName,
    mimeType = mimeType,
    contentDescription = contentDescription,
)

/**
 * Normalises the path by trimming it, turning backslashes into slashes and dropping one leading
 * slash, so " \sessions\a.png" becomes "sessions/a.png".
 */
fun imagePreviewSessionAssetItem(
    path: String,
    displayName: String? = null,
    mimeType: String? = null,
    contentDescription: String? = null,
): ImagePreviewItem = ImagePreviewItem(
    reference = ArtifactReference.SessionAsset(
        path = path.trim().replace('\\', '/').removePrefix("/"),
    ),
    displayName = displayName,
    mimeType = mimeType,
    contentDescription = contentDescription,
)

fun imagePreviewDirectUrlItem(
    url: String,
    displayName: String? = null,
    mimeType: String? = null,
    contentDescription: String? = null,
): ImagePreviewItem = ImagePreviewItem(
    reference = ArtifactReference.DirectUrl(
        url = url,
    ),
    displayName = displayName,
    mimeType = mimeType,
    contentDescription = contentDescription,
)

fun imagePreviewInlineImageItem(
    dataUrl: String,
    displayName: String? = null,
    mimeType: String? = null,
    contentDescription: String? = null,
): ImagePreviewItem = ImagePreviewItem(
    reference = ArtifactReference.InlineImage(dataUrl),
    displayName = displayName,
    mimeType = mimeType,
    contentDescription = contentDescription,
)

/**
 * The branches are tested in order, so earlier prefixes win; an http URL containing
 * "/remote_resource/" becomes a DirectUrl, not a RemoteResource.
 */
fun imagePreviewSourceItem(
    path: String,
    environment: ArtifactEnvironment,
    localUri: String? = null,
    displayName: String? = null,
    mimeType: String? = null,
    contentDescription: String? = null,
): ImagePreviewItem {
    val base = path.trim()
    val reference = when {
        // A non-blank localUri overrides whatever path holds.
        !localUri.isNullOrBlank() -> ArtifactReference.LocalUri(localUri)
        base.startsWith("file://") || base.startsWith("content://") -> ArtifactReference.LocalUri(base)
        base.startsWith("data:image/") -> ArtifactReference.InlineImage(base)
        base.startsWith("http://") || base.startsWith("https://") -> ArtifactReference.DirectUrl(
            url = base,
            codecPolicy = if (
                base.substringBefore('?').endsWith(".trae") ||
                base.contains("/remote_resource/")
            ) {
                ArtifactCodecPolicy.TraeHeaderAware
            } else {
                ArtifactCodecPolicy.None
            },
        )
        // Only a leading prefix is removed, so a path that merely contains "/remote_resource/"
        // keeps its whole text as the oid.
        base.startsWith(REMOTE_RESOURCE_PREFIX) ||
            base.contains("/remote_resource/") -> ArtifactReference.RemoteResource(
            oid = base.removePrefix(REMOTE_RESOURCE_PREFIX),
        )
        // "/sessions/x.png" and "sessions/x.png" both store "sessions/x.png".
        base.startsWith("/sessions/") || base.startsWith("sessions/") -> ArtifactReference.SessionAsset(
            path = base.removePrefix("/"),
        )
        // Other absolute paths and "files/" or "package/" paths are kept unchanged with their
        // environment; any text left after that is treated as an image resource id with
        // IMAGE_RESOURCE_PREFIX stripped.
        base.startsWith("/") || base.startsWith("files/") || base.startsWith("package/") ->
            ArtifactReference.ProductFile(
                path = base,
                environment = environment,
            )
        else -> ArtifactReference.ImageResource(
            id = base.removePrefix(IMAGE_RESOURCE_PREFIX),
        )
    }
    return ImagePreviewItem(
        reference = reference,
        displayName = displayName,
        mimeType = mimeType,
        contentDescription = contentDescription,
    )
}

fun imagePreviewLocalUriItem(
    uri: String,
    displayName: String? = null,
    mimeType: String? = null,
    contentDescription: String? = null,
): ImagePreviewItem = ImagePreviewItem(
    reference = ArtifactReference.LocalUri(uri),
    displayName = displayName,
    mimeType = mimeType,
    contentDescription = contentDescription,
)

/**
 * Groups the four conversation identifiers into one ArtifactRequestContext; initialIndex is passed
 * through without being checked against the size of items.
 */
fun imagePreviewOpenRequest(
    items: List<ImagePreviewItem>,
    initialIndex: Int,
    conversationId: String,
    messageId: String?,
    cliConversationId: String,
    cliType: String,
    showGeneratedByAi: Boolean,
    sourceKind: String?,
    fromPage: String?,
): ImagePreviewOpenRequest = ImagePreviewOpenRequest(
    items = items,
    initialIndex = initialIndex,
    context = ArtifactRequestContext(
        conversationId = conversationId,
        messageId = messageId,
        cliConversationId = cliConversationId,
        cliType = cliType,
    ),
    showGeneratedByAi = showGeneratedByAi,
    sourceKind = sourceKind,
    fromPage = fromPage,
)

/**
 * A context already set on the item takes precedence over the argument, which defaults to an empty
 * ArtifactRequestContext().
 */
fun imagePreviewPrepareRequest(
    item: ImagePreviewItem,
    context: ArtifactRequestContext = ArtifactRequestContext(),
): ArtifactPrepareRequest = ArtifactPrepareRequest(
    reference = item.reference,
    context = item.context ?: context,
    cachePolicy = item.cachePolicy,
    displayName = item.displayName,
    mimeType = item.mimeType,
)
