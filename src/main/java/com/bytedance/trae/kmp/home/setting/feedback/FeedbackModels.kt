/*
 * Builds the storage object key for a picked attachment from its kind, its file name extension and
 * its id. Private helpers pick the allowed extensions and a fallback based on MIME type, and the
 * file also caps each feedback at nine attachments.
 */
package com.bytedance.trae.kmp.home.setting.feedback

fun FeedbackPickedMedia.enterpriseObjectKey(): String {
    val prefix =
        when (kind) {
            FeedbackAttachmentKind.Image -> "image"
            FeedbackAttachmentKind.Video -> "video"
        }
    // The extension is the text after the last dot, with non-alphanumerics stripped, then
    // lowercased. If there is no dot or the extension is not allowed for the kind, the MIME type
    // decides. Example: a video "Clip.MOV" gives "mov"; an image "photo" with image/png gives
    // "png".
    val extension =
        displayName
            .substringAfterLast('.', "")
            .filter { it.isLetterOrDigit() }
            .lowercase()
            .takeIf { it in supportedExtensions() }
            ?: defaultExtension()
    // After trimming and lowercasing, any character other than a letter, digit, '-' or '_' becomes
    // '-', then leading and trailing dashes are cut. Example: "IMG 01.jpg" becomes "img-01-jpg".
    val normalizedId = id.trim().lowercase().map { char ->
        if (char.isLetterOrDigit() || char == '-' || char == '_') {
            char
        } else {
            '-'
        }
    }.joinToString(separator = "").trim('-')
    // An id that ends up blank falls back to "attachment". Example:
    // "tob-report/assets/image/img-01-jpg.jpg".
    return "tob-report/assets/$prefix/${normalizedId.ifBlank { "attachment" }}.$extension"
}

private fun FeedbackPickedMedia.supportedExtensions(): Set<String> =
    when (kind) {
        FeedbackAttachmentKind.Image -> setOf("jpg", "jpeg", "png", "gif", "webp", "heic", "heif")
        FeedbackAttachmentKind.Video -> setOf("mp4", "mov")
    }

/**
 * Any MIME type not listed yields "bin", even though "bin" is in neither supported set.
 */
private fun FeedbackPickedMedia.defaultExtension(): String =
    when (mimeType.lowercase()) {
        "image/jpeg" -> "jpg"
        "image/png" -> "png"
        "image/gif" -> "gif"
        "image/webp" -> "webp"
        "image/heic" -> "heic"
        "image/heif" -> "heif"
        "video/mp4" -> "mp4"
        "video/quicktime" -> "mov"
        else -> "bin"
    }

const val MAX_FEEDBACK_ATTACHMENTS: Int = 9
