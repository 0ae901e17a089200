/*
 * While applyInitialMode runs its block, shouldHandleSelection is false; a nested call fails
 * check, and the flag clears even if the block throws.
 */
package com.bytedance.trae.conversation

class ConversationInitialModeApplicationGuard {
    private var isApplyingInitialMode = false

    fun shouldHandleSelection(): Boolean = !isApplyingInitialMode

    fun <R> applyInitialMode(block: () -> R): R {
        check(!isApplyingInitialMode)
        isApplyingInitialMode = true
        return try {
            block()
        } finally {
            isApplyingInitialMode = false
        }
    }
}
