/*
 * Carries an ImageUploadErrorCode beside the message so callers can branch on it.
 */
package com.bytedance.trae.conversation.imageupload

class ImageUploadException(
    val code: ImageUploadErrorCode,
    message: String,
) : Exception(message)
