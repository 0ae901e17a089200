/*
 * Carried by ImageUploadException; UNKNOWN covers a failed validation that gave no code.
 */
package com.bytedance.trae.conversation.imageupload

/** Why an image upload stopped: a file the checks reject, no upload credential, or the upload itself. */
enum class ImageUploadErrorCode {
    FILE_NOT_FOUND,
    FILE_TOO_LARGE,
    UNSUPPORTED_FORMAT,
    TOKEN_FAILED,
    UPLOAD_FAILED,
    UNKNOWN,
}
