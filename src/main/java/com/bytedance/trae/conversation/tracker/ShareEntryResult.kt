/*
 * Outcomes of a share entry, each paired with a lowercase string code.
 */
package com.bytedance.trae.conversation.tracker

enum class ShareEntryResult(val value: String) {
    SUCCESS("success"),
    BLOCKED("blocked"),
}
