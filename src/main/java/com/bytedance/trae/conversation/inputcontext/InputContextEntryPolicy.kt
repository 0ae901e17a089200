/*
 * Fixes the input context entry owner to NEW_ROOT for all callers.
 */
package com.bytedance.trae.conversation.inputcontext

internal object InputContextEntryPolicy {
    val owner: InputContextEntryOwner = InputContextEntryOwner.NEW_ROOT
}
