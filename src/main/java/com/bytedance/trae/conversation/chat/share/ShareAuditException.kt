/*
 * Signals an unsuccessful share audit, with a reason of either failure or timeout.
 */
package com.bytedance.trae.conversation.chat.share

class ShareAuditException(val reason: Reason) : Exception("Share audit ${reason.name.lowercase()}") {
    enum class Reason {
        FAILED,
        TIMEOUT,
    }
}
