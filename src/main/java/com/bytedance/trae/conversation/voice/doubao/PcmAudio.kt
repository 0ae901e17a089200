/*
 * Checks that offset and length select a slice inside the array; comparing against size - length
 * cannot overflow.
 */
package com.bytedance.trae.conversation.voice.doubao

internal fun requireValidRange(bytes: ByteArray, offset: Int, length: Int) {
    require(offset >= 0 && length >= 0 && offset <= bytes.size - length) {
        "invalid byte range: offset=$offset, length=$length, size=${bytes.size}"
    }
}
