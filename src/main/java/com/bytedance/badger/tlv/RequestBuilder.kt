/*
 * Collects request values into one TlvWriter through chained put and append calls. send then
 * prefixes the TLV bytes with a fixed header and passes them to NativeInvoker. Values are encoded
 * in call order, and that order is the only thing telling the native side which value is which.
 */
package com.bytedance.badger.tlv

import com.bytedance.badger.BadgerLog
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RequestBuilder(private val eventId: Int) {
    /**
     * Is never reset, so calling send twice sends everything appended so far both times.
     */
    private val writer = TlvWriter()

    companion object {
        private const val TAG = "NativeRequestBuilder"
    }

    fun send(extra: Any?): NativeResult {
        val tlvPayload = writer.toByteArray()
        // The header is version and flags (one byte each), then the event id and payload length
        // (four bytes each). An empty builder therefore sends exactly 10 bytes.
        val buffer = ByteBuffer.allocate(2 + 4 + 4 + tlvPayload.size).order(ByteOrder.BIG_ENDIAN)
        buffer.put(1.toByte()) // version
        buffer.put(0.toByte()) // flags
        buffer.putInt(eventId)
        buffer.putInt(tlvPayload.size)
        buffer.put(tlvPayload)
        return NativeInvoker.call(buffer.array(), extra)
    }

    /**
     * Wraps the items in list start and end markers. Strings go through putString, so the same
     * length limit applies to them. A nested list is written recursively after its nulls are
     * removed. Encodable items write themselves into the same writer. Any other type throws
     * IllegalArgumentException.
     */
    fun appendList(
        list: List<Any>,
    ): RequestBuilder {
        writer.beginList()
        for (item in list) {
            when (item) {
                is Int -> writer.writeInt(item)
                is Long -> writer.writeLong(item)
                is Boolean -> writer.writeBoolean(item)
                is String -> putString(item)
                is ByteArray -> writer.writeBytes(item)
                is List<*> -> appendList(item.filterNotNull())
                is Encodable -> item.writeTo(writer)

                else -> throw IllegalArgumentException("Unsupported type in list: ${item.javaClass.simpleName}")
            }
        }
        writer.endList()
        return this
    }

    fun putInt(value: Int): RequestBuilder {
        writer.writeInt(value)
        return this
    }

    fun putLong(value: Long): RequestBuilder {
        writer.writeLong(value)
        return this
    }

    fun putString(value: String): RequestBuilder {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // The TLV length field holds two bytes, so a string whose UTF-8 form is longer than 65535
        // bytes is sent as an empty string instead. A long string of multibyte characters can
        // reach this limit with fewer than 65535 characters.
        if (bytes.size > 65535) {
            writer.writeString("")
            BadgerLog.warn(TAG, "String length exceeds 65535 characters")
            return this
        }
        writer.writeString(value)
        return this
    }

    /**
     * Unlike putString, this passes the array straight to the writer without a length check.
     */
    fun putBytes(value: ByteArray): RequestBuilder {
        writer.writeBytes(value)
        return this
    }

}
