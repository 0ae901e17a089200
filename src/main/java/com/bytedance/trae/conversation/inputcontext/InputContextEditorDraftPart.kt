/*
 * The interface is sealed, so a when over a part can cover Text and ReferenceToken without an else
 * branch.
 */
package com.bytedance.trae.conversation.inputcontext

/** One part of a saved editor draft: plain text, or a reference stored as its encoded token. */
sealed interface InputContextEditorDraftPart {
    data class Text(val value: String) : InputContextEditorDraftPart

    data class ReferenceToken(val value: String) : InputContextEditorDraftPart
}
