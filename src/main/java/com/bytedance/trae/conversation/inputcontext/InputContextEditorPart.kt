/*
 * An editor document part is either literal text or one context selection reference.
 */
package com.bytedance.trae.conversation.inputcontext

sealed interface InputContextEditorPart {
    data class Text(val value: String) : InputContextEditorPart
    data class Reference(val selection: InputContextSelection) : InputContextEditorPart
}
