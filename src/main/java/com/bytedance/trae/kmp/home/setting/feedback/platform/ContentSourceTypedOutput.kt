/*
 * Streams a seekable media source as a Retrofit request body, reading by offset in chunks of
 * DEFAULT_BUFFER_SIZE until the declared size is reached.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.retrofit2.mime.TypedOutput

import java.io.IOException
import java.io.OutputStream

internal class ContentSourceTypedOutput(
    private val source: SeekableFeedbackMediaSource,
    private val name: String,
    private val contentType: String,
) : TypedOutput {
    override fun fileName(): String = name

    override fun mimeType(): String = contentType

    override fun length(): Long = source.sizeBytes

    override fun writeTo(out: OutputStream) {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var offset = 0L
        // A 20000-byte source is read as 8192, 8192 and 3616 bytes; a zero-size source writes
        // nothing and succeeds.
        while (offset < source.sizeBytes) {
            val read = source.read(offset, buffer, DEFAULT_BUFFER_SIZE)
            if (read < 0) {
                throw IOException("Unable to read selected media")
            }
            // A zero read ends the loop early, and the size check below then turns the short body
            // into an IOException.
            if (read == 0) {
                break
            }
            out.write(buffer, 0, read)
            offset += read
        }
        if (offset != source.sizeBytes) {
            throw IOException("Selected media ended before declared size")
        }
    }

    override fun md5Stub(): String? = null
}
