package com.bytedance.trae.conversation.inputcontext

/** User's size-confirmation decision. */
enum class AttachmentUploadDecision {
    /**
     * Produced only by resolveConfirmation(true); a false confirmation yields CANCEL.
     */
    UPLOAD,
    CANCEL
}
