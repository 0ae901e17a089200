/*
 * Mutable fields record error stage, type, code and audit outcome; defaults describe an
 * invalid_state error at build stage.
 */
package com.bytedance.trae.conversation.chat.share

internal data class ShareCreationTrackingState(
    var errorStage: String = "build",
    var errorType: String = "invalid_state",
    var errorCode: String? = null,
    var auditTriggered: Boolean = false,
    var auditResult: String? = null,
    var auditPollCount: Int? = null,
)
