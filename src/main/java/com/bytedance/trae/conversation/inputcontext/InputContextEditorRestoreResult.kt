/*
 * Outcome of restore: either the rebuilt document, or the index of the first draft part that
 * failed.
 */
package com.bytedance.trae.conversation.inputcontext

sealed interface InputContextEditorRestoreResult {
    data class Success(val document: InputContextEditorDocument) : InputContextEditorRestoreResult
    data class Failure(val partIndex: Int, val message: String) : InputContextEditorRestoreResult
}
