/*
 * Outcome of decoding a project file selection: either the decoded selection or a failure message.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class InputContextDecodeResult {
    data class Success(val selection: ProjectFileSelection) : InputContextDecodeResult()

    data class Failure(val message: String) : InputContextDecodeResult() {
        /**
         * Construction throws IllegalArgumentException for an empty or whitespace-only message.
         */
        init {
            require(message.isNotBlank()) { "decode failure message must not be blank" }
        }
    }
}
