/*
 * Decodes a big-endian TLV byte array into a tree of TlvNode values. Each entry starts with a
 * one-byte type. Ints, longs and booleans have fixed sizes, and strings and bytes carry a two-byte
 * unsigned length. Objects (0x10 to 0x11) and lists (0x20 to 0x21) hold nested entries until their
 * end marker. The reader keeps one buffer position across the recursive calls, so each call
 * continues exactly where the previous one stopped.
 */
package com.bytedance.badger.tlv

import java.nio.ByteBuffer
import java.nio.ByteOrder

class TlvReader(private val data: ByteArray) {
    private val buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)

    /**
     * Reads top-level entries until no bytes remain. An empty array gives an empty list.
     */
    fun readAll(): List<TlvNode> {
        val result = mutableListOf<TlvNode>()
        while (buffer.hasRemaining()) {
            result += readNode()
        }
        return result
    }

    private fun readNode(): TlvNode {
        // Truncated input throws BufferUnderflowException from the fixed-size reads, and an
        // unknown type byte throws IllegalArgumentException.
        val type = buffer.get().toInt() and 0xFF
        return when (type) {
            0x01 -> TlvIntVal(buffer.int)
            0x02 -> TlvLongVal(buffer.long)
            0x05 -> TlvBoolVal(buffer.get().toInt() != 0)
            0x03 -> {
                // The mask makes the length unsigned, so lengths run from 0 to 65535.
                val len = buffer.short.toInt() and 0xFFFF
                val bytes = ByteArray(len)
                buffer.get(bytes)
                StringVal(String(bytes, Charsets.UTF_8))
            }

            0x04 -> {
                val len = buffer.short.toInt() and 0xFFFF
                val bytes = ByteArray(len)
                buffer.get(bytes)
                BytesVal(bytes)
            }

            // Object fields are read as a plain sequence of nodes, with no keys.
            0x10 -> {
                val items = readUntil(0x11)
                ObjectVal(items)
            }

            0x20 -> {
                val items = readUntil(0x21)
                ListVal(items)
            }

            else -> throw IllegalArgumentException("Unknown TLV type: $type")
        }
    }

    /**
     * Peeks at each type byte. For example, 20 01 00 00 00 07 21 becomes ListVal([TlvIntVal(7)]).
     * Only the end marker this call expects closes the container, so a stray end marker of the
     * other kind reaches readNode and is rejected as unknown.
     */
    private fun readUntil(endMarker: Int): List<TlvNode> {
        val list = mutableListOf<TlvNode>()
        while (buffer.hasRemaining()) {
            val pos = buffer.position()
            val type = buffer.get().toInt() and 0xFF
            if (type == endMarker) return list
            // Rewinds one byte so that readNode sees the type byte it needs to choose the entry
            // kind.
            buffer.position(pos) // backtrack
            list += readNode()
        }
        // Reached when the input ends inside an open object or list.
        throw IllegalStateException("Missing end marker: $endMarker")
    }
}
