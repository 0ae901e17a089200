/*
 * Subclasses expose the body as an okio Source. bytes and string drain that source fully into
 * memory, then decode it as raw bytes or UTF-8. Each call asks byteStream again and closes that
 * source afterwards.
 */
package com.bytedance.kmp.network.response

import okio.Buffer
import okio.Source

abstract class ResponseBody {
    abstract fun byteStream(): Source?
    abstract fun contentLength(): Long
    abstract fun contentType(): String?

    private fun byteStream2Buffer(source: Source?): Buffer? {
        if (source == null) return null
        return Buffer().let { dstSource ->
            Buffer().use { data ->
                try {
                    while (true) {
                        // Copies in chunks of up to 8 KiB until read returns -1, which marks the
                        // end of the source.
                        val read = source.read(data, 8 * 1024)
                        if (read == -1L) break
                        dstSource.write(data, read)
                    }
                    dstSource.flush()
                } catch (e: Exception) {
                    // On a read failure the partial destination is closed and the error rethrown;
                    // the finally block still closes the source.
                    dstSource.close()
                    throw e
                } finally {
                    source.close()
                }
            }
            dstSource
        }
    }

    fun bytes(): ByteArray? = byteStream()?.let { source ->
        byteStream2Buffer(source)?.use { bufferedSource ->
            bufferedSource.readByteArray()
        }
    }

    fun string(): String? = byteStream()?.let { source ->
        byteStream2Buffer(source)?.use { bufferedSource ->
            bufferedSource.readUtf8()
        }
    }
}
