/*
 * Prompt content types, each with the string stored in bundles and event parameters.
 */
package com.bytedance.trae.conversation.tracker

enum class NewFeaturePromptContentType(
    val value: String,
) {
    DEFAULT("default"),
    REWARD("reward"),
    ;

    companion object {
        /**
         * Matches on value, not on the enum name. Null or unknown strings return null.
         */
        fun from(value: String?): NewFeaturePromptContentType? = entries.firstOrNull { it.value == value }
    }
}
