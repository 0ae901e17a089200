/*
 * Runs the pre-upload checks in order and stops at the first one that fails. The result is paired
 * with the MIME type read from the image header, so a caller can reuse it without decoding again.
 * An unsupported type is still returned beside its failure.
 */
package com.bytedance.trae.conversation.imageupload

import android.graphics.BitmapFactory
import java.io.File

/** valid, or the code and message of the check that failed. */
data class ImageValidationResult(
    val valid: Boolean,
    val errorCode: ImageUploadErrorCode? = null,
    val errorMessage: String? = null,
)

/** The checks an image passes before it is uploaded: it exists, is at most 10 MB and decodes as a supported format. */
object ImageValidation {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes. A file of exactly that length passes, because the check
     * below is strictly greater than.
     */
    const val MAX_SIZE_BYTES = 10L * 1024 * 1024
    private val SUPPORTED_MIME_TYPES = setOf("image/png", "image/jpeg", "image/webp", "image/gif")

    /** The result and, when the file decodes, its MIME type. */
    fun validateFile(file: File): Pair<ImageValidationResult, String?> {
        // isFile is false for a directory as well as for a missing path, so both report
        // FILE_NOT_FOUND.
        if (!file.isFile) return fail(ImageUploadErrorCode.FILE_NOT_FOUND, "File not found") to null
        if (file.length() > MAX_SIZE_BYTES) return fail(ImageUploadErrorCode.FILE_TOO_LARGE, "Image is larger than 10 MB") to null
        // Decoding only the bounds reads the header without allocating pixels. outMimeType stays
        // null when nothing decodes, and the next check treats null as unsupported.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        val mimeType = options.outMimeType
        if (mimeType == null || mimeType !in SUPPORTED_MIME_TYPES) {
            return fail(ImageUploadErrorCode.UNSUPPORTED_FORMAT, "Unsupported image format") to mimeType
        }
        return ImageValidationResult(valid = true) to mimeType
    }

    private fun fail(code: ImageUploadErrorCode, message: String) = ImageValidationResult(false, code, message)
}
