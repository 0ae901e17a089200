/*
 * Says what tapping a root row leads to: opening a source's picker, or launching a direct
 * attachment action.
 */
package com.bytedance.trae.conversation.inputcontext

sealed interface InputContextRootIntent {
    data class OpenPicker(
        val source: ContextSource,
        val initialSheetHeightPx: Int? = null,
    ) : InputContextRootIntent

    data class LaunchAttachment(val action: InputContextDirectAction) : InputContextRootIntent
}
