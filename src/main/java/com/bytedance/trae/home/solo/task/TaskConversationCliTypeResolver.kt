/*
 * Picks a CLI type string from a conversation's type and a cached type, both trimmed and
 * lowercased first, falling back to remote.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.im.service.CliType

object TaskConversationCliTypeResolver {
    fun resolve(
        conversationCliType: String?,
        cachedCliType: String?,
    ): String? {
        val normalizedConversationType = normalize(conversationCliType)
        val normalizedCachedType = normalize(cachedCliType)
        return when {
            // A remote conversation ignores the cache entirely.
            normalizedConversationType == CliType.REMOTE.value -> CliType.REMOTE.value
            // A local or IDE conversation prefers a cached type unless that one is remote.
            normalizedConversationType == CliType.LOCAL.value ||
                normalizedConversationType == CliType.IDE.value ->
                normalizedCachedType
                    ?.takeIf { it != CliType.REMOTE.value }
                    ?: normalizedConversationType
            // The conversation type is unknown or missing, so a recognised cached type wins;
            // otherwise the result is remote.
            normalizedCachedType != null -> normalizedCachedType
            else -> CliType.REMOTE.value
        }
    }

    /**
     * Maps anything outside the three known values, including null or blank, to null, which
     * resolve treats as missing.
     */
    private fun normalize(value: String?): String? {
        return when (value?.trim()?.lowercase()) {
            CliType.LOCAL.value -> CliType.LOCAL.value
            CliType.IDE.value -> CliType.IDE.value
            CliType.REMOTE.value -> CliType.REMOTE.value
            else -> null
        }
    }
}
