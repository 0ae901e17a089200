/*
 * Copies images into a fixed subdirectory of the given cache directory and returns file URIs for
 * them. delete accepts only file URIs whose canonical file lies directly in that subdirectory.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import java.io.File
import java.io.InputStream
import java.net.URI
import java.util.UUID

class AndroidFeedbackPreviewCache(cacheDir: File) {
    private val directory = File(cacheDir, DIRECTORY_NAME)

    fun copyImage(source: InputStream, mediaId: String, mimeType: String): String {
        if (!directory.exists() && !directory.mkdirs()) {
            throw IllegalStateException("Unable to create Feedback preview directory")
        }
        // The same media id and type map to the same file and overwrite it; id "a/b" with
        // image/png becomes "a-b.png".
        val file = File(directory, "${safeMediaId(mediaId)}.${extension(mimeType)}")
        try {
            // The source is closed whether or not the copy succeeds, and on failure the partial
            // file is deleted.
            source.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
        } catch (throwable: Throwable) {
            file.delete()
            throw throwable
        }
        return "$FILE_SCHEME://${file.absolutePath}"
    }

    fun delete(localPreviewUri: String) {
        // Malformed URIs and URIs with other schemes are ignored without error.
        val uri = runCatching { URI(localPreviewUri) }.getOrNull() ?: return
        if (!uri.scheme.equals(FILE_SCHEME, ignoreCase = true)) return
        val file = runCatching { File(uri).canonicalFile }.getOrNull() ?: return
        // Comparing canonical parents keeps a path containing ".." from deleting a file outside
        // the preview directory.
        if (file.parentFile != directory.canonicalFile) return
        file.delete()
    }

    private fun safeMediaId(mediaId: String): String {
        // 只保留字母、数字、'-' 和 '_'，其余字符替换为 '-'；结果为空白时改用随机 UUID。
        return mediaId.map { character ->
            if (character.isLetterOrDigit() || character == '-' || character == '_') {
                character
            } else {
                '-'
            }
        }.joinToString("").ifBlank { UUID.randomUUID().toString() }
    }

    private fun extension(mimeType: String): String {
        // Unlisted types get the "img" extension.
        return when (mimeType.lowercase()) {
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            "image/gif" -> "gif"
            "image/webp" -> "webp"
            "image/heic" -> "heic"
            "image/heif" -> "heif"
            else -> "img"
        }
    }

    private companion object {
        const val FILE_SCHEME = "file"
        const val DIRECTORY_NAME = "trae-feedback-previews"
    }
}
