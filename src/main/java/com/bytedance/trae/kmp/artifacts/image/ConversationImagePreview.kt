/*
 * Turns conversation message parts and lists of ids or paths into image preview requests.
 * classifyConversationImagePart decides whether a part is an image and which kind of source it
 * points at: an image resource, a remote resource or a local artifact path. The request builders
 * map input lists to ImagePreviewItem values, deriving a display name and MIME type from each name
 * or path. They then wrap the items through conversationPreviewRequest, which adds a source-kind
 * tag. Private string helpers strip queries and fragments, percent-decode and test file
 * extensions, and the classifiers and name builders share them.
 */
package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactEnvironment
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactLocator
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactReference
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactRequestContext
import com.bytedance.trae.kmp.artifacts.artifact.conversationProductCachePolicy
import java.util.Locale

/**
 * The display name is the trimmed preferred name when it is non-blank, otherwise a name taken from
 * the source. The MIME type uses the preferred name whenever one is passed, otherwise the source.
 * For example, source "dir/b.png" with no preferred name and index 2 gives "b.png" and
 * "image/png".
 */
fun imagePreviewMetadata(
  source: String,
  index: Int = 0,
  preferredDisplayName: String? = null,
): ImagePreviewMetadata {
  val displayName =
    preferredDisplayName
      ?.trim()
      ?.takeIf { it.isNotBlank() }
      ?: imageDisplayName(source, index)
  return ImagePreviewMetadata(
    displayName = displayName,
    mimeType = imageMimeType(preferredDisplayName ?: source),
  )
}

fun imagePreviewItemForConversationSource(
  source: ConversationImageSource,
  contentDescription: String? = null,
): ImagePreviewItem =
  source.toPreviewItem().copy(contentDescription = contentDescription)

/**
 * The match ignores case. Any other value, including empty, maps to Local.
 */
fun artifactEnvironmentForCliType(cliType: String): ArtifactEnvironment =
  when {
    cliType.equals(CLI_TYPE_REMOTE, ignoreCase = true) -> ArtifactEnvironment.Remote
    cliType.equals(CLI_TYPE_LOCAL_IDE, ignoreCase = true) -> ArtifactEnvironment.LocalIde
    else -> ArtifactEnvironment.Local
  }

fun artifactProductFileReference(
  path: String,
  environment: ArtifactEnvironment,
): ArtifactReference.ProductFile =
  ArtifactReference.ProductFile(
    path = if (environment == ArtifactEnvironment.Remote) {
      path
    } else {
      canonicalProductFilePath(path)
    },
    environment = environment,
  )

fun canonicalProductFilePath(path: String): String =
  ArtifactLocator.canonicalLocalFilePath(path)



/**
 * Scales the longer side to maxSize and keeps the aspect ratio, truncating the other side. For
 * example, maxSize 200 with 400x300 gives 200x150, and 300x400 gives 150x200. Square images take
 * the first branch. A zero or negative dimension yields a maxSize square.
 */
fun fitArtifactThumbnailSize(
  maxSize: Int,
  imageWidth: Int,
  imageHeight: Int,
): ArtifactThumbnailSize {
  if (imageWidth <= 0 || imageHeight <= 0) {
    return ArtifactThumbnailSize(width = maxSize, height = maxSize)
  }
  return if (imageWidth >= imageHeight) {
    ArtifactThumbnailSize(
      width = maxSize,
      height = ((maxSize.toFloat() * imageHeight.toFloat()) / imageWidth.toFloat()).toInt(),
    )
  } else {
    ArtifactThumbnailSize(
      width = ((maxSize.toFloat() * imageWidth.toFloat()) / imageHeight.toFloat()).toInt(),
      height = maxSize,
    )
  }
}

/**
 * Returns null for part types it does not know and for parts that cannot be resolved to a source.
 * Image parts use their trimmed imageId, or a "tos-" id pulled from the uri. Attachments must
 * first pass isImageAttachment.
 */
fun classifyConversationImagePart(
  input: ConversationImagePartInput,
): ConversationImageSource? {
  return when (input.partType) {
    PART_TYPE_IMAGE -> {
      val imageId =
        input.imageId
          ?.trim()
          ?.takeIf { it.isNotBlank() }
          ?: normalizeImageResourceId(input.uri)
          ?: return null
      ConversationImageSource(
        ConversationImageSourceKind.ImageResource,
        imageId.removePrefix(IMAGE_RESOURCE_PREFIX),
        conversationImageFallbackFilename(input.filename, input.uri, input.tosOid),
      )
    }

    PART_TYPE_ATTACHMENT -> {
      if (!isImageAttachment(input)) return null
      val filename = conversationImageFallbackFilename(input.filename, input.uri, input.tosOid)
      // Precedence is tosOid first, then a remote-style uri, then an absolute local path.
      conversationSourceFromTosOid(input.tosOid, filename)
        ?: normalizeRemoteResourceUri(input.uri)
          ?.let {
            ConversationImageSource(
              kind = ConversationImageSourceKind.RemoteResource,
              sourceId = it.removePrefix(REMOTE_RESOURCE_PREFIX),
              displayName = filename,
            )
          }
        ?: if (isLocalArtifactPath(input.uri)) {
          ConversationImageSource(
            kind = ConversationImageSourceKind.LocalArtifact,
            sourceId = input.uri!!.trim(),
            displayName = filename,
          )
        } else {
          null
        }
    }

    else -> null
  }
}

/**
 * For attachments this only checks that the part looks like an image. It can be true while
 * classifyConversationImagePart returns null, when no tosOid, remote id or absolute path is
 * present.
 */
fun isConversationImagePart(input: ConversationImagePartInput): Boolean =
  when (input.partType) {
    PART_TYPE_IMAGE -> input.imageId?.isNotBlank() == true || normalizeImageResourceId(input.uri) != null
    PART_TYPE_ATTACHMENT -> isImageAttachment(input)
    else -> false
  }

/**
 * Image resources yield their id with the prefix stripped. Remote resources get the remote prefix
 * added back, and local artifacts yield their path. If an image attachment cannot be classified,
 * its raw trimmed uri is used instead.
 */
fun conversationImagePreviewUri(input: ConversationImagePartInput): String? =
  classifyConversationImagePart(input)?.let { source ->
    when (source.kind) {
      ConversationImageSourceKind.ImageResource -> source.sourceId
      ConversationImageSourceKind.RemoteResource -> "$REMOTE_RESOURCE_PREFIX${source.sourceId}"
      else -> source.sourceId
    }
  } ?: if (input.partType == PART_TYPE_ATTACHMENT && isImageAttachment(input)) {
    input.uri
      ?.trim()
      ?.takeIf { it.isNotBlank() }
  } else {
    null
  }

fun conversationArtifactImagePreviewRequest(
  paths: List<String>,
  currentIndex: Int,
  conversationId: String,
  messageId: String?,
  cliConversationId: String,
  cliType: String,
  modifiedAtMillis: Long = 0L,
): ImagePreviewOpenRequest {
  // Every path becomes an item, and the position of each item matches the position of its path in
  // the list.
  val items =
    paths.mapIndexed { index, path ->
      conversationArtifactImageItem(path, index, cliType, modifiedAtMillis)
    }
  return conversationPreviewRequest(
    items = items,
    currentIndex = currentIndex,
    sourceKind = "artifact",
    context =
      ArtifactRequestContext(
        conversationId = conversationId,
        messageId = messageId?.takeIf { it.isNotBlank() },
        cliConversationId = cliConversationId,
        cliType = cliType,
      ),
    showGeneratedByAi = true,
  )
}

/**
 * The environment comes from cliType, so remote paths stay as written and other paths are
 * canonicalized. modifiedAtMillis feeds the cache policy.
 */
fun conversationArtifactImageItem(
  path: String,
  index: Int,
  cliType: String,
  modifiedAtMillis: Long,
): ImagePreviewItem {
  val metadata = imagePreviewMetadata(path, index)
  return ImagePreviewItem(
    reference =
      artifactProductFileReference(
        path = path,
        environment = artifactEnvironmentForCliType(cliType),
      ),
    displayName = metadata.displayName,
    mimeType = metadata.mimeType,
    contentDescription = index.contentDescription(),
    cachePolicy = conversationProductCachePolicy(modifiedAtMillis),
  )
}

fun conversationImageResourcePreviewRequest(
  imageIds: List<String>,
  currentIndex: Int,
  displayNames: List<String> = emptyList(),
): ImagePreviewOpenRequest {
  // Ids that are blank after trimming and stripping the prefix are dropped. The index used for
  // display names and content descriptions is still the position in the input list. For example,
  // ["", "tos-a"] gives one item described with suffix 2 that uses displayNames[1].
  val items =
    imageIds.mapIndexedNotNull { index, imageId ->
      val resourceId =
        imageId
          .trim()
          .removePrefix(IMAGE_RESOURCE_PREFIX)
          .takeIf { it.isNotBlank() }
          ?: return@mapIndexedNotNull null
      // The metadata is computed from the raw id, prefix included. Only the item id has the prefix
      // removed.
      val metadata = imagePreviewMetadata(imageId, index, displayNames.getOrNull(index))
      imagePreviewImageResourceItem(
        id = resourceId,
        displayName = metadata.displayName,
        mimeType = metadata.mimeType,
        contentDescription = index.contentDescription(),
      )
    }
  return conversationPreviewRequest(
    items = items,
    currentIndex = currentIndex,
    sourceKind = "image_id",
  )
}

fun conversationRemoteResourcePreviewRequest(
  resourceUris: List<String>,
  currentIndex: Int,
  displayNames: List<String> = emptyList(),
): ImagePreviewOpenRequest {
  // Follows the same drop-and-index rules as the image-id builder, stripping the remote prefix
  // instead.
  val items =
    resourceUris.mapIndexedNotNull { index, uri ->
      val resourceId =
        uri
          .trim()
          .removePrefix(REMOTE_RESOURCE_PREFIX)
          .takeIf { it.isNotBlank() }
          ?: return@mapIndexedNotNull null
      val metadata = imagePreviewMetadata(uri, index, displayNames.getOrNull(index))
      imagePreviewRemoteResourceItem(
        oid = resourceId,
        displayName = metadata.displayName,
        mimeType = metadata.mimeType,
        contentDescription = index.contentDescription(),
      )
    }
  return conversationPreviewRequest(
    items = items,
    currentIndex = currentIndex,
    sourceKind = "remote_resource",
  )
}

fun conversationLocalArtifactPreviewRequest(
  paths: List<String>,
  currentIndex: Int,
  displayNames: List<String> = emptyList(),
  conversationId: String,
  messageId: String?,
  cliConversationId: String,
): ImagePreviewOpenRequest {
  // Every path is treated as Local and canonicalized. Unlike the artifact builder, no cache policy
  // is passed.
  val items =
    paths.mapIndexed { index, path ->
      val metadata = imagePreviewMetadata(path, index, displayNames.getOrNull(index))
      ImagePreviewItem(
        reference =
          artifactProductFileReference(
            path = path,
            environment = ArtifactEnvironment.Local,
          ),
        displayName = metadata.displayName,
        mimeType = metadata.mimeType,
        contentDescription = index.contentDescription(),
      )
    }
  return conversationPreviewRequest(
    items = items,
    currentIndex = currentIndex,
    sourceKind = "local_artifact",
    context =
      ArtifactRequestContext(
        conversationId = conversationId,
        messageId = messageId?.takeIf { it.isNotBlank() },
        cliConversationId = cliConversationId,
        cliType = CLI_TYPE_LOCAL,
      ),
    showGeneratedByAi = false,
  )
}

/**
 * Every request built here carries fromPage "conversation". When no context is given, an empty
 * ArtifactRequestContext is used.
 */
private fun conversationPreviewRequest(
  items: List<ImagePreviewItem>,
  currentIndex: Int,
  context: ArtifactRequestContext = ArtifactRequestContext(),
  showGeneratedByAi: Boolean = false,
  sourceKind: String,
): ImagePreviewOpenRequest =
  ImagePreviewOpenRequest(
    items = items,
    initialIndex = currentIndex,
    context = context,
    showGeneratedByAi = showGeneratedByAi,
    sourceKind = sourceKind,
    fromPage = "conversation",
  )

/**
 * A part counts as an image if its mimeType or contentType begins with "image/" (ignoring case and
 * surrounding spaces). It also counts if its filename, uri or tosOid ends in a known image
 * extension.
 */
private fun isImageAttachment(input: ConversationImagePartInput): Boolean =
  input.mimeType?.trim()?.lowercase(Locale.ROOT)?.startsWith("image/") == true ||
    input.contentType?.trim()?.lowercase(Locale.ROOT)?.startsWith("image/") == true ||
    isImageFilename(input.filename) ||
    isImageFilename(input.uri) ||
    isImageFilename(input.tosOid)

/**
 * Accepts ids that already carry the remote prefix, and bare "tos-" ids, which get the prefix
 * added. For example, "tos-x" becomes the remote prefix followed by "tos-x". Everything else
 * yields null.
 */
private fun normalizeRemoteResourceUri(raw: String?): String? {
  val value = raw?.trim().orEmpty()
  return when {
    value.isBlank() -> null
    value.startsWith(REMOTE_RESOURCE_PREFIX) -> value
    value.startsWith("tos-") -> "$REMOTE_RESOURCE_PREFIX$value"
    else -> null
  }
}

/**
 * A value carrying the remote prefix becomes a remote source with the prefix stripped. Other
 * values under the shared resource scheme become image resources, with only the image prefix
 * stripped. Any other non-blank value is taken as a bare remote id.
 */
private fun conversationSourceFromTosOid(
  raw: String?,
  displayName: String?,
): ConversationImageSource? {
  val value = raw?.trim().orEmpty()
  if (value.isBlank()) return null
  return when {
    value.startsWith(REMOTE_RESOURCE_PREFIX) ->
      ConversationImageSource(
        kind = ConversationImageSourceKind.RemoteResource,
        sourceId = value.removePrefix(REMOTE_RESOURCE_PREFIX),
        displayName = displayName,
      )
    value.startsWith("trae-res://") ->
      ConversationImageSource(
        kind = ConversationImageSourceKind.ImageResource,
        sourceId = value.removePrefix(IMAGE_RESOURCE_PREFIX),
        displayName = displayName,
      )
    else ->
      ConversationImageSource(
        kind = ConversationImageSourceKind.RemoteResource,
        sourceId = value,
        displayName = displayName,
      )
  }
}

private fun normalizeImageResourceId(raw: String?): String? {
  val candidate =
    raw
      ?.sanitizePathCandidate()
      ?.removePrefix(REMOTE_RESOURCE_PREFIX)
      ?: return null
  val tosIndex = candidate.indexOf("tos-")
  if (tosIndex < 0) return null
  val resourceId = candidate.substring(tosIndex)
  return resourceId.takeIf { it.startsWith("tos-") }
}

/**
 * The extension is the text after the last dot, in lowercase. A value with no dot gives an empty
 * extension and so returns false.
 */
private fun isImageFilename(raw: String?): Boolean {
  val extension =
    raw
      ?.sanitizePathCandidate()
      ?.substringAfterLast('.', missingDelimiterValue = "")
      ?.lowercase(Locale.ROOT)
      .orEmpty()
  return extension in IMAGE_EXTENSIONS
}

/**
 * Accepts POSIX absolute paths and Windows drive paths such as "C:\img.png". Rejects the listed
 * URI schemes and relative paths.
 */
private fun isLocalArtifactPath(raw: String?): Boolean {
  val value = raw?.trim().orEmpty()
  if (value.isBlank()) return false
  if (
    value.startsWith("content://") ||
    value.startsWith("file://") ||
    value.startsWith("http://") ||
    value.startsWith("https://")
  ) {
    return false
  }
  return value.startsWith("/") || value.matches("^[A-Za-z]:[\\\\/].*".toRegex())
}

private fun imageDisplayName(
  source: String,
  index: Int,
): String {
  // Drops the query, then keeps the last segment after either kind of slash.
  val fallbackName =
    source
      .substringBefore('?')
      .substringAfterLast('/')
      .substringAfterLast('\\')
      .trim()
  // If that segment is not an image filename, the name becomes a numbered fallback. For example,
  // "dir/file" at index 2 gives fallbackImageFileName(2).
  return fallbackName.takeIf(::isImageFilename)
    ?: fallbackImageFileName(index)
}

/**
 * Returns the trimmed filename when it is non-blank. Otherwise it tries the last path segment of
 * the uri, then of the tosOid. A segment is accepted only if it followed a separator or the whole
 * candidate contains a dot. So "a/b" gives "b", "abc.png" is accepted, and a bare "tos-abc" is
 * skipped.
 */
fun conversationImageFallbackFilename(
  filename: String?,
  uri: String?,
  tosOid: String?,
): String? {
  val direct = filename?.trim()?.takeIf { it.isNotBlank() }
  if (direct != null) return direct
  return listOf(uri, tosOid)
    .firstNotNullOfOrNull { raw ->
      val candidate = raw?.sanitizePathCandidate() ?: return@firstNotNullOfOrNull null
      candidate
        .substringAfterLast('/')
        .substringAfterLast('\\')
        .takeIf { it.isNotEmpty() && (it != candidate || candidate.contains('.')) }
    }
}

/**
 * index is zero-based, and the generated name counts from 1.
 */
fun fallbackImageFileName(index: Int): String = "trae_image_${index + 1}.jpg"

fun fallbackImageFileName(): String = fallbackImageFileName(0)

/**
 * The extension is read after dropping the query. Unknown or missing extensions, jpg and jpeg
 * included, fall through to "image/jpeg".
 */
private fun imageMimeType(source: String): String =
  when (source.substringBefore('?').substringAfterLast('.', "").lowercase(Locale.ROOT)) {
    "bmp" -> "image/bmp"
    "gif" -> "image/gif"
    "png" -> "image/png"
    "svg" -> "image/svg+xml"
    "heic" -> "image/heic"
    "heif" -> "image/heif"
    "webp" -> "image/webp"
    else -> "image/jpeg"
  }

/**
 * Trims the value and returns null when it is blank. It percent-decodes, keeping the original text
 * when decoding fails, then cuts at '#' and '?'. Decoding comes first, so an encoded '?' or '#'
 * also cuts. For example, "a%20b.png?x" gives "a b.png".
 */
private fun String.sanitizePathCandidate(): String? =
  trim()
    .takeIf(String::isNotBlank)
    ?.let { it.decodePercentEncoding() ?: it }
    ?.substringBefore('#')
    ?.substringBefore('?')
    ?.takeIf(String::isNotEmpty)

/**
 * Collects bytes, turning each %XX escape into one byte and every other character into its UTF-8
 * bytes. It then decodes the result strictly as UTF-8.
 */
private fun String.decodePercentEncoding(): String? {
  val bytes = mutableListOf<Byte>()
  var index = 0
  while (index < length) {
    val current = this[index]
    if (current == '%') {
      // A '%' needs two more characters. A trailing "%" or "%4" makes the whole decode return
      // null.
      if (index + 2 >= length) return null
      val value = substring(index + 1, index + 3).toIntOrNull(16) ?: return null
      bytes.add(value.toByte())
      index += 3
      continue
    }
    bytes.addAll(current.toString().encodeToByteArray().toList())
    index += 1
  }
  // Invalid UTF-8 byte sequences make the decode return null rather than insert replacement
  // characters.
  return runCatching { bytes.toByteArray().decodeToString(throwOnInvalidSequence = true) }
    .getOrNull()
}

/**
 * The suffix counts from 1, so index 0 gives "..._1".
 */
private fun Int.contentDescription(): String = "cmp_image_preview_item_${this + 1}"

/**
 * isImageFilename checks against this set. imageMimeType maps the same extensions, except that jpg
 * and jpeg use its default.
 */
private val IMAGE_EXTENSIONS =
  setOf(
    "jpg",
    "jpeg",
    "png",
    "gif",
    "webp",
    "bmp",
    "heic",
    "heif",
    "svg",
  )

private const val PART_TYPE_IMAGE = "image"

private const val PART_TYPE_ATTACHMENT = "attachment"

private const val IMAGE_RESOURCE_PREFIX = "trae-res://image/"

private const val REMOTE_RESOURCE_PREFIX = "trae-res://remote_resource/"

/**
 * artifactEnvironmentForCliType compares this and CLI_TYPE_LOCAL_IDE ignoring case. CLI_TYPE_LOCAL
 * is only placed into the local-artifact request context.
 */
private const val CLI_TYPE_REMOTE = "remote"

private const val CLI_TYPE_LOCAL_IDE = "local_ide"

private const val CLI_TYPE_LOCAL = "local"
