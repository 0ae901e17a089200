/*
 * Has a single owner value, NEW_ROOT, for input context entries.
 */
package com.bytedance.trae.conversation.inputcontext

internal enum class InputContextEntryOwner {
    NEW_ROOT
}
