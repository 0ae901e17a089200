/*
 * Enumerates the three thumbnail presentation modes a caller can choose from.
 */
package com.bytedance.trae.conversation.inputcontext

enum class ThumbnailPresentation {
    NONE,
    DIRECT_URL,
    LOADER,
}
