/*
 * Checks whether incoming images or local attachments fit under fixed count caps, and flags files
 * above the size threshold for confirmation; resolveConfirmation then maps the user's answer to
 * upload or cancel.
 */
package com.bytedance.trae.conversation.inputcontext

/**
 * Attachment count and size limits.
 */
object AttachmentLimitPolicy {
    const val MAX_IMAGE_COUNT: Int = 9
    const val MAX_LOCAL_ATTACHMENT_COUNT: Int = 10
    const val RECOMMENDED_SINGLE_FILE_BYTES: Long = 100L * 1024L * 1024L

    fun canAddImages(
        currentCount: Int,
        incomingCount: Int
    ): Boolean = canAdd(currentCount, incomingCount, MAX_IMAGE_COUNT)

    fun canAddLocalAttachments(
        currentCount: Int,
        incomingCount: Int
    ): Boolean = canAdd(currentCount, incomingCount, MAX_LOCAL_ATTACHMENT_COUNT)

    fun sizeDecision(fileSizeBytes: Long): AttachmentSizeDecision {
        return if (fileSizeBytes > RECOMMENDED_SINGLE_FILE_BYTES) {
            AttachmentSizeDecision.CONFIRM_BEFORE_UPLOAD
        } else {
            AttachmentSizeDecision.CONTINUE
        }
    }

    fun resolveConfirmation(confirmed: Boolean): AttachmentUploadDecision {
        return if (confirmed) AttachmentUploadDecision.UPLOAD else AttachmentUploadDecision.CANCEL
    }

    private fun canAdd(current: Int, incoming: Int, max: Int): Boolean {
        // Negative current or non-positive incoming counts are refused; subtracting avoids
        // overflow, e.g. current 8, incoming 2 against 9 gives 8 <= 7, false.
        if (current < 0 || incoming <= 0) return false
        return current <= max - incoming
    }
}
