package com.bytedance.trae.conversation.inputcontext

/** Outcome of selected-file size policy. */
enum class AttachmentSizeDecision {
    CONTINUE,
    /**
     * Returned only above 104,857,600 bytes; a file of exactly that size continues.
     */
    CONFIRM_BEFORE_UPLOAD
}
