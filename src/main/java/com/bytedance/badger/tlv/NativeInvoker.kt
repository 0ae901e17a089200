/*
 * Sends an encoded request across NativeBridge and turns the reply bytes into a NativeResult. A
 * reply is read as one version byte, one flags byte, a four-byte event id, a four-byte length and
 * that many TLV bytes, all big-endian. These are the same fields RequestBuilder.send writes. Each
 * failure path still returns a NativeResult. It holds event id 0 and the nodes [TlvIntVal(-1),
 * StringVal(reason)], so callers check isSuccess or getResultCode instead of catching exceptions.
 */
package com.bytedance.badger.tlv

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.NativeBridge
import java.nio.ByteBuffer
import java.nio.ByteOrder

object NativeInvoker {
    /**
     * Never throws. A throw from the bridge, a null reply and a reply that fails to parse each
     * become a -1 result with a message in node 1.
     */
    fun call(payload: ByteArray, extra: Any?): NativeResult {
        val resultPayload = try {
            NativeBridge.callNative(payload, extra)
        } catch (t: Throwable) {
            BadgerLog.error("NativeBridge", "call native method error", t)
            // Here the raw payload is empty because no reply bytes exist.
            return NativeResult(
                0, nodes = listOf(
                    TlvIntVal(-1),
                    StringVal(t.message ?: "Unknown error")
                ), ByteArray(0)
            )
        }

        // Check if result is valid
        if (resultPayload == null) {
            BadgerLog.warn("NativeBridge", "native method returned null")
            return NativeResult(
                0, nodes = listOf(
                    TlvIntVal(-1),
                    StringVal("Native returned null")
                ), ByteArray(0)
            )
        }

        // Parse result payload
        return try {
            // A reply shorter than the ten header bytes, or shorter than its declared TLV length,
            // throws BufferUnderflowException, which the catch below turns into a parse error.
            // Bytes after the declared length are ignored.
            val buffer = ByteBuffer.wrap(resultPayload).order(ByteOrder.BIG_ENDIAN)
            // The version and flags values are read only to move the buffer forward; NativeResult
            // keeps just the event id and nodes.
            val eventRequest = EventRequest(
                version = buffer.get().toInt() and 0xFF,
                flags = buffer.get().toInt() and 0xFF,
                eventId = buffer.int,
                nodes = TlvReader(ByteArray(buffer.int).also { buffer.get(it) }).readAll(),
            )
            NativeResult(eventRequest.eventId, eventRequest.nodes, resultPayload)
        } catch (t: Throwable) {
            BadgerLog.error("NativeBridge", "parse result payload error", t)
            // Unlike the earlier failures, this keeps the unparsed reply bytes as the raw payload.
            return NativeResult(
                0, nodes = listOf(
                    TlvIntVal(-1),
                    StringVal("Parse result error: ${t.message}")
                ), resultPayload
            )
        }
    }

    /**
     * Creates a RequestBuilder for the event id, runs the caller's block on it to append values,
     * and sends the result with extra. An empty block sends a header with a zero-length TLV
     * payload.
     */
    fun request(
        eventId: Int, extra: Any? = null,
        block: RequestBuilder.() -> Unit = {},
    ): NativeResult {
        return RequestBuilder(eventId).apply(block).send(extra)
    }
}
