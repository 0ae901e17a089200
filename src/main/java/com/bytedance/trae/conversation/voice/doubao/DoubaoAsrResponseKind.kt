/*
 * Marks whether a decoded response carries recognition output or a server error.
 */
package com.bytedance.trae.conversation.voice.doubao

internal enum class DoubaoAsrResponseKind {
    RESULT,
    ERROR,
}
