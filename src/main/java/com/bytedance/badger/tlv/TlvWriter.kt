/*
 * Builds the TLV byte stream that TlvReader decodes. Each write method appends a type byte
 * followed by a big-endian value or a length-prefixed body. The writer returns itself so calls can
 * be chained. Bytes accumulate in one in-memory stream in call order. Begin and end markers are
 * not checked, so callers must pair them themselves.
 */
package com.bytedance.badger.tlv

import java.io.ByteArrayOutputStream

class TlvWriter {
    private val output = ByteArrayOutputStream()

    /**
     * Writes the value from its most significant byte down. For example, 258 becomes 01 00 00 01
     * 02.
     */
    fun writeInt(value: Int): TlvWriter {
        output.write(0x01)
        output.write((value shr 24) and 0xFF)
        output.write((value shr 16) and 0xFF)
        output.write((value shr 8) and 0xFF)
        output.write(value and 0xFF)
        return this
    }

    fun writeLong(value: Long): TlvWriter {
        output.write(0x02)
        output.write((value shr 56 and 0xFF).toInt())
        output.write((value shr 48 and 0xFF).toInt())
        output.write((value shr 40 and 0xFF).toInt())
        output.write((value shr 32 and 0xFF).toInt())
        output.write((value shr 24 and 0xFF).toInt())
        output.write((value shr 16 and 0xFF).toInt())
        output.write((value shr 8 and 0xFF).toInt())
        output.write((value and 0xFF).toInt())
        return this
    }

    fun writeString(value: String): TlvWriter {
        val bytes = value.toByteArray(Charsets.UTF_8)
        output.write(0x03)
        // Only the low 16 bits of the size fit in the two-byte length field, which is why
        // RequestBuilder.putString caps strings at 65535 bytes.
        output.write((bytes.size shr 8) and 0xFF)
        output.write(bytes.size and 0xFF)
        output.write(bytes)
        return this
    }

    fun writeBoolean(value: Boolean): TlvWriter {
        output.write(0x05)
        output.write(if (value) 1 else 0)
        return this
    }

    fun writeBytes(value: ByteArray): TlvWriter {
        output.write(0x04)
        output.write((value.size shr 8) and 0xFF)
        output.write(value.size and 0xFF)
        output.write(value)
        return this
    }

    /**
     * Writes only the marker byte; the fields written until endObject become the object's
     * contents.
     */
    fun beginObject(): TlvWriter {
        output.write(0x10)
        return this
    }

    fun endObject(): TlvWriter {
        output.write(0x11)
        return this
    }

    fun beginList(): TlvWriter {
        output.write(0x20)
        return this
    }

    fun endList(): TlvWriter {
        output.write(0x21)
        return this
    }

    /**
     * Returns a copy of every byte written so far, and the writer stays usable afterwards.
     */
    fun toByteArray(): ByteArray = output.toByteArray()
}
