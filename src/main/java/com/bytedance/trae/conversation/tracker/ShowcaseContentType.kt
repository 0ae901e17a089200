/*
 * Maps showcase content types to their string values; from returns null for null or unknown
 * strings.
 */
package com.bytedance.trae.conversation.tracker

enum class ShowcaseContentType(val value: String) {
    DEFAULT("default"),
    REWARD("reward");

    companion object {
        fun from(value: String?): ShowcaseContentType? {
            return entries.firstOrNull { it.value == value }
        }
    }
}
