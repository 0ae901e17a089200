/*
 * Turns image source strings into preview items on the IO dispatcher, with one result per source
 * in the same order. Content URIs are copied into an app cache subdirectory, and their items point
 * at file URIs of those copies. File URIs are used unchanged. Any other scheme, or a failed copy,
 * falls back to an item holding the original string. Display names come from the caller first and
 * the provider's display-name column second, and they feed both the metadata and the cache file
 * name.
 */
package com.bytedance.trae.kmp.artifacts.image

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.system.Os
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AndroidImagePreviewLocalUriImporter {
    private const val CACHE_DIRECTORY = "kmp_image_preview_local_uri"
    /**
     * Every copy takes this one lock, so within this process no two copies name, write or rename
     * cache files at the same time.
     */
    private val cacheWriteLock = Any()

    suspend fun import(
        context: Context,
        sources: List<String>,
        displayNames: List<String?> = emptyList(),
    ): List<ImagePreviewItem> = withContext(Dispatchers.IO) {
        // A null from importOne becomes a fallback item that keeps the raw source, so the output
        // size always equals the input size.
        sources.mapIndexed { index, source ->
            importOne(
                context = context.applicationContext,
                source = source,
                displayName = displayNames.getOrNull(index),
                index = index,
            ) ?: fallbackItem(source, displayNames.getOrNull(index), index)
        }
    }

    suspend fun importOne(
        context: Context,
        source: String,
        displayName: String? = null,
        index: Int = 0,
    ): ImagePreviewItem? = withContext(Dispatchers.IO) {
        val uri = runCatching { Uri.parse(source) }.getOrNull() ?: return@withContext null
        // Only the content and file schemes yield a local URI; any other scheme makes importOne
        // return null.
        val localUri = when (uri.scheme) {
            "content" -> copyContentUri(context.applicationContext, uri, displayName, index)
            "file" -> source
            else -> null
        } ?: return@withContext null
        // For content URIs the provider is queried again here, because copyContentUri returns only
        // the URI string.
        val meta = imagePreviewMetadata(
            source = source,
            index = index,
            preferredDisplayName = displayName ?: queryDisplayName(context, uri),
        )
        imagePreviewLocalUriItem(
            uri = localUri,
            displayName = meta.displayName,
            mimeType = meta.mimeType,
            contentDescription = "cmp_image_preview_item_${index + 1}",
        )
    }

    private fun copyContentUri(
        context: Context,
        uri: Uri,
        displayName: String?,
        index: Int,
    ): String? {
        synchronized(cacheWriteLock) {
            val queriedDisplayName = queryDisplayName(context, uri)
            val meta = imagePreviewMetadata(
                source = uri.toString(),
                index = index,
                preferredDisplayName = displayName ?: queriedDisplayName,
            )
            // Prefixing the hash of the full URI keeps two different URIs that are both named
            // photo.jpg in separate files, while re-importing the same URI and name reuses one
            // path.
            val cacheFile = File(
                File(context.cacheDir, CACHE_DIRECTORY),
                sanitizeFileName(uri.toString(), meta.displayName, index),
            )
            cacheFile.parentFile?.mkdirs()
            // The pending file sits in the target's directory so the later rename stays on one
            // filesystem; if it cannot be created, nothing is copied.
            val temporaryFile = runCatching {
                File.createTempFile(
                    "${cacheFile.name}.",
                    ".pending",
                    cacheFile.parentFile,
                )
            }.getOrNull() ?: return null
            // Copy into a pending file first, then move it into place.
            return runCatching {
                // A null stream from the resolver throws here and is caught below like any other
                // copy error.
                checkNotNull(context.contentResolver.openInputStream(uri)) {
                    "Unable to open local image URI"
                }.use { input ->
                    FileOutputStream(temporaryFile).use { output ->
                        input.copyTo(output)
                    }
                }
                // Renaming replaces any existing cache file in one step, so the final path never
                // holds a partially written copy.
                Os.rename(temporaryFile.absolutePath, cacheFile.absolutePath)
                Uri.fromFile(cacheFile).toString()
            }.getOrElse {
                // Only the pending file is removed; an earlier copy at the target path is left in
                // place.
                temporaryFile.delete()
                null
            }
        }
    }

    private fun queryDisplayName(context: Context, uri: Uri): String? {
        if (uri.scheme != "content") return null
        // A thrown error, an empty cursor, a missing column or a blank name each yield null.
        return runCatching {
            context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null,
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (column >= 0) cursor.getString(column) else null
                } else {
                    null
                }
            }
        }.getOrNull()?.takeIf(String::isNotBlank)
    }

    private fun sanitizeFileName(
        source: String,
        displayName: String,
        index: Int,
    ): String {
        // Keeps the last segment after either separator and replaces other characters, so "dir/my
        // photo.png" becomes "my_photo.png"; a blank, "." or ".." result uses the indexed fallback
        // name.
        val baseName = displayName
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
            .takeIf { it.isNotBlank() && it != "." && it != ".." }
            ?: fallbackImageFileName(index)
        return "${sourceHash(source)}_$baseName"
    }

    private fun fallbackItem(
        source: String,
        displayName: String?,
        index: Int,
    ): ImagePreviewItem =
        imagePreviewMetadata(
            source = source,
            index = index,
            preferredDisplayName = displayName,
        ).let { meta ->
            imagePreviewLocalUriItem(
                uri = source,
                displayName = meta.displayName,
                mimeType = meta.mimeType,
                contentDescription = "cmp_image_preview_item_${index + 1}",
            )
        }

    // 32-bit FNV-1a hash of the source, used as the cache file name prefix.
    private fun sourceHash(value: String): String {
        var hash = 0x811c9dc5u
        for (byte in value.encodeToByteArray()) {
            // toUInt sign-extends negative bytes, so the mask keeps only the low eight bits; byte
            // -1 gives 0xff, not 0xffffffff.
            hash = hash xor byte.toUInt().and(0xffu)
            // UInt multiplication wraps modulo 2^32.
            hash *= 0x01000193u
        }
        // The hex string has no zero padding, so the prefix can be shorter than eight characters.
        return hash.toString(16)
    }
}
