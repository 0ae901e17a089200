/*
 * Models user input as a closed set of segments: text, images, project file selections and
 * attachments, each rejecting blank identifiers when built.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class InputSegment {
    data class Text(val value: String) : InputSegment()
    data class Image(val imageId: String, val chatSessionId: String? = null) : InputSegment() {
        init {
            // require throws IllegalArgumentException, so an id such as " " fails construction.
            require(imageId.isNotBlank()) { "image id must not be blank" }
        }
    }
    data class Selection(val value: ProjectFileSelection) : InputSegment()
    data class Attachment(
        val uri: String,
        val filename: String,
        val fileSize: Long = 0,
        val chatSessionId: String? = null,
    ) : InputSegment() {
        /**
         * These checks also run through copy(), so no Attachment can hold a blank uri or filename.
         */
        init {
            require(uri.isNotBlank()) { "attachment uri must not be blank" }
            require(filename.isNotBlank()) { "attachment filename must not be blank" }
        }
    }
}
