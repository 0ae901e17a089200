/*
 * Serves byte ranges of a content URI for feedback media through positional reads on a file
 * descriptor that is opened on first use and then cached. If the positional read throws, it opens
 * a fresh sequential stream, skips to the offset and reads once. One lock guards the cached
 * descriptor, so reads and close() never overlap, and after close() the next read opens the
 * descriptor again.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import android.content.ContentResolver
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.system.Os
import java.io.InputStream
import kotlin.math.min
import kotlin.ranges.coerceAtLeast

internal class AndroidFeedbackContentSource(
    private val contentResolver: ContentResolver,
    private val uri: Uri,
    override val sizeBytes: Long
) : SeekableFeedbackMediaSource {

    private val lock = Any()
    private var descriptor: ParcelFileDescriptor? = null

    /**
     * Returns the number of bytes read, capped at target.size; -1 means the descriptor or the
     * fallback stream could not be opened, and 0 means the offset is at or past the end.
     */
    override fun read(offset: Long, target: ByteArray, requestedSize: Int): Int = synchronized(lock) {
        val currentDescriptor = descriptor ?: contentResolver.openFileDescriptor(uri, "r")?.also {
            descriptor = it
        } ?: return BD_READ_ERROR
        runCatching {
            Os.pread(
                currentDescriptor.fileDescriptor,
                target,
                0,
                min(requestedSize, target.size),
                offset
            )
        }.getOrElse {
            // Positional read failed: skip forward on a fresh sequential stream instead.
            var remainingToSkip = offset
            contentResolver.openInputStream(uri)?.use { input ->
                while (remainingToSkip > 0) {
                    val skipped = input.skip(remainingToSkip)
                    // A skip of zero can mean a stall rather than the end, so one byte is read to
                    // tell the two apart; for offset 3 with skip always 0, three single-byte reads
                    // advance it.
                    if (skipped <= 0) {
                        if (input.read() < 0) return@use 0
                        remainingToSkip -= 1
                    } else {
                        remainingToSkip -= skipped
                    }
                }
                // read() returns -1 at the end, and coerceAtLeast turns that into 0, so -1 keeps
                // meaning only that the URI could not be opened.
                input.read(target, 0, min(requestedSize, target.size)).coerceAtLeast(0)
            } ?: BD_READ_ERROR
        }
    }

    fun openStream(): InputStream? = contentResolver.openInputStream(uri)

    override fun close() = synchronized(lock) {
        descriptor?.close()
        descriptor = null
    }

    private companion object {
        const val BD_READ_ERROR = -1
    }
}
