/*
 * Two-state flag for whether a context is available or not.
 */
package com.bytedance.trae.conversation.inputcontext

enum class ContextAvailabilityStatus {
    AVAILABLE,
    UNAVAILABLE
}
