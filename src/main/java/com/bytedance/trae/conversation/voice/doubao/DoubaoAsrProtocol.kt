/*
 * Builds and parses the binary frames of a speech recognition protocol: a four-byte header packs
 * version, header size, message type, flags, serialization and compression into nibbles, followed
 * by big-endian integer fields and a payload. The two encoders gzip a JSON request or a PCM chunk
 * and write the sequence number and the payload length. Callers supply positive sequence numbers,
 * and the final audio frame carries the negated number plus the last flag. decodeServerResponse
 * walks a frame with FrameReader, then decompresses and parses the JSON payload into a
 * DoubaoAsrResponse holding text, utterances, error details and log id. The object keeps no state
 * between calls.
 */
package com.bytedance.trae.conversation.voice.doubao

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

internal object DoubaoAsrProtocol {
    private const val FIXED_HEADER_SIZE = 4
    /**
     * These are the sequence and payload-size fields, four bytes each, that every request writes
     * after the header.
     */
    private const val FRAME_METADATA_SIZE = 8
    /**
     * This 4 MiB cap on inflated server payloads, enforced in gunzip, stops a small compressed
     * frame from growing into an unbounded buffer.
     */
    private const val MAX_DECOMPRESSED_PAYLOAD_SIZE = 4 * 1024 * 1024
    private const val DECOMPRESSION_BUFFER_SIZE = 8192

    /**
     * The request flag nibble 0x1 sets only the sequence bit, and 0x3 sets both the sequence and
     * last bits, matching SEQUENCE_FLAG and LAST_FLAG below.
     */
    private const val POSITIVE_SEQUENCE = 0x1
    private const val NEGATIVE_SEQUENCE_WITH_LAST = 0x3
    private const val SERVER_FULL_RESPONSE = 0x9
    private const val SEQUENCE_FLAG = 0x1
    private const val LAST_FLAG = 0x2
    private const val EVENT_FLAG = 0x4

    /**
     * Request types are shifted into the high nibble so encodeRequest can OR them with the flag
     * nibble, while the server types below are compared after decode shifts the byte down.
     */
    private const val FULL_CLIENT_REQUEST = 0x1 shl 4
    private const val AUDIO_ONLY_REQUEST = 0x2 shl 4
    private const val SERVER_ERROR_RESPONSE = 0xf

    /**
     * 0x11 means version 1 with a one-word (four-byte) header, and the same value read as a
     * serialization and compression byte means JSON with gzip, hence the alias.
     */
    private const val VERSION_AND_HEADER_SIZE = 0x11
    private const val JSON_AND_GZIP = VERSION_AND_HEADER_SIZE
    private const val NO_SERIALIZATION = 0
    private const val JSON_SERIALIZATION = 1
    private const val NO_COMPRESSION = 0
    private const val GZIP_COMPRESSION = 1

    /**
     * The JSON is UTF-8 encoded and then gzipped by encodeRequest, and a zero or negative sequence
     * makes require throw IllegalArgumentException.
     */
    fun encodeFullClientRequest(sequence: Int, requestJson: String): ByteArray =
        encodeRequest(
            messageType = FULL_CLIENT_REQUEST,
            flags = POSITIVE_SEQUENCE,
            serializationAndCompression = JSON_AND_GZIP,
            sequence = sequence.requirePositiveSequence(),
            payload = requestJson.toByteArray(StandardCharsets.UTF_8)
        )

    /**
     * For example, sequence 7 with isLast true gives type byte 0x23 (0x20 or 0x3) and sequence
     * field -7, while isLast false gives 0x21 and 7.
     */
    fun encodeAudioRequest(sequence: Int, pcm: ByteArray, isLast: Boolean): ByteArray {
        val absoluteSequence = sequence.requirePositiveSequence()
        return encodeRequest(
            messageType = AUDIO_ONLY_REQUEST,
            flags = if (isLast) NEGATIVE_SEQUENCE_WITH_LAST else POSITIVE_SEQUENCE,
            serializationAndCompression = JSON_AND_GZIP,
            sequence = if (isLast) -absoluteSequence else absoluteSequence,
            payload = pcm
        )
    }

    fun decodeServerResponse(frame: ByteArray): DoubaoAsrResponse {
        val reader = FrameReader(frame)
        // High nibble: protocol version; low nibble: header size in 4-byte words.
        val firstHeaderByte = reader.readUnsignedByte("version and header size")
        // For example, first byte 0x11 gives version 1 and a 4-byte header, while 0x12 gives an
        // 8-byte header whose last four bytes are skipped as extended header.
        val version = firstHeaderByte ushr 4
        val headerSizeBytes = (firstHeaderByte and 0x0f) * 4
        if (version != 1) throw DoubaoAsrProtocolException("unsupported protocol version: $version")
        if (headerSizeBytes < FIXED_HEADER_SIZE || headerSizeBytes > frame.size) {
            throw DoubaoAsrProtocolException("invalid header size: $headerSizeBytes")
        }

        val messageTypeAndFlags = reader.readUnsignedByte("message type and flags")
        val serializationAndCompression = reader.readUnsignedByte("serialization and compression")
        reader.readUnsignedByte("reserved header byte")
        reader.skip(headerSizeBytes - FIXED_HEADER_SIZE, "extended header")

        val messageType = messageTypeAndFlags ushr 4
        val flags = messageTypeAndFlags and 0x0f
        val serialization = serializationAndCompression ushr 4
        val compression = serializationAndCompression and 0x0f

        // Optional fields come in this order: sequence, then event, then the error code for
        // errors, then payload size. Each is read as a signed big-endian int, so a last-package
        // sequence comes back negative.
        val sequence = if ((flags and SEQUENCE_FLAG) != 0) reader.readInt("sequence") else null
        val isLastPackage = (flags and LAST_FLAG) != 0
        val eventId = if ((flags and EVENT_FLAG) != 0) reader.readInt("event") else null

        val kind: DoubaoAsrResponseKind
        val errorCode: Int?
        when (messageType) {
            SERVER_FULL_RESPONSE -> {
                kind = DoubaoAsrResponseKind.RESULT
                errorCode = null
            }
            SERVER_ERROR_RESPONSE -> {
                kind = DoubaoAsrResponseKind.ERROR
                errorCode = reader.readInt("error code")
            }
            else -> throw DoubaoAsrProtocolException("unsupported server message type: $messageType")
        }

        // The declared size must equal the bytes left exactly, so trailing bytes after the payload
        // are rejected just like a short frame.
        val payloadSize = reader.readInt("payload size")
        if (payloadSize < 0 || payloadSize != reader.remaining) {
            throw DoubaoAsrProtocolException(
                "payload size mismatch: declared=$payloadSize, remaining=${reader.remaining}"
            )
        }
        val rawPayload = reader.readBytes(payloadSize, "payload")
        // An empty payload skips decompression and JSON parsing, which leaves payloadJson null and
        // every extracted field null or empty.
        val payload = if (rawPayload.isEmpty()) rawPayload else decompress(rawPayload, compression)
        val payloadText = payload.toString(StandardCharsets.UTF_8)
        val payloadJson = if (payload.isEmpty()) null else parsePayloadJson(payloadText, serialization)
        // A JSON payload that is an array or primitive yields no text, message, log id or
        // utterances, rather than an error.
        val payloadObject = payloadJson?.asObjectOrNull()

        val resultObjects = payloadObject?.resultObjects().orEmpty()
        val errorMessage = payloadObject?.stringOrNull("message")
        // The texts of all result objects are joined without a separator, so results with texts
        // "ab" and "c" give "abc". The transcript is null when no result carries text, and for
        // error frames.
        val transcript = if (kind == DoubaoAsrResponseKind.RESULT) {
            resultObjects
                .mapNotNull { it.stringOrNull("text") }
                .takeIf { it.isNotEmpty() }
                ?.joinToString(separator = "")
        } else {
            null
        }
        val logId = payloadObject
            ?.get("additions")
            ?.asObjectOrNull()
            ?.stringOrNull("log_id")
        val utterances = if (kind == DoubaoAsrResponseKind.RESULT) {
            resultObjects.flatMap { it.utterances() }
        } else {
            emptyList()
        }

        return DoubaoAsrResponse(
            kind = kind,
            sequence = sequence,
            isLast = isLastPackage,
            event = eventId,
            errorCode = errorCode,
            errorMessage = errorMessage,
            recognizedText = transcript,
            logId = logId,
            utterances = utterances
        )
    }

    private fun encodeRequest(
        messageType: Int,
        flags: Int,
        serializationAndCompression: Int,
        sequence: Int,
        payload: ByteArray
    ): ByteArray {
        val compressedPayload = gzip(payload)
        // Every request payload is gzipped regardless of type, and the buffer is the header plus
        // eight metadata bytes plus the compressed length, for example 4 + 8 + 30 = 42 bytes for a
        // 30-byte gzip body.
        return ByteBuffer.allocate(FIXED_HEADER_SIZE + FRAME_METADATA_SIZE + compressedPayload.size)
            .order(ByteOrder.BIG_ENDIAN)
            .put(VERSION_AND_HEADER_SIZE.toByte())
            .put((messageType or flags).toByte())
            .put(serializationAndCompression.toByte())
            .put(0)
            .putInt(sequence)
            .putInt(compressedPayload.size)
            .put(compressedPayload)
            .array()
    }

    private fun Int.requirePositiveSequence(): Int {
        require(this > 0) { "sequence must be positive" }
        return this
    }

    private fun gzip(payload: ByteArray): ByteArray {
        val output = ByteArrayOutputStream()
        // use closes the gzip stream, which writes the gzip trailer, so output is read only after
        // the block ends.
        GZIPOutputStream(output).use { it.write(payload) }
        return output.toByteArray()
    }

    private fun decompress(payload: ByteArray, compression: Int): ByteArray =
        when (compression) {
            NO_COMPRESSION -> payload
            GZIP_COMPRESSION -> try {
                gunzip(payload)
            } catch (error: DoubaoAsrProtocolException) {
                throw error
            } catch (error: Exception) {
                throw DoubaoAsrProtocolException("invalid gzip payload", error)
            }
            else -> throw DoubaoAsrProtocolException("unsupported compression: $compression")
        }

    private fun gunzip(payload: ByteArray): ByteArray {
        // The initial capacity is the compressed size, capped at 8192.
        val output = ByteArrayOutputStream(minOf(payload.size, DECOMPRESSION_BUFFER_SIZE))
        val buffer = ByteArray(DECOMPRESSION_BUFFER_SIZE)
        GZIPInputStream(ByteArrayInputStream(payload)).use { input ->
            while (true) {
                val bytesRead = input.read(buffer)
                if (bytesRead < 0) break
                // The check runs before writing, so output never passes 4 MiB. For example, with 4
                // MiB minus 100 bytes already written, a read of 8192 bytes throws.
                if (bytesRead > MAX_DECOMPRESSED_PAYLOAD_SIZE - output.size()) {
                    throw DoubaoAsrProtocolException("decompressed payload exceeds $MAX_DECOMPRESSED_PAYLOAD_SIZE bytes")
                }
                output.write(buffer, 0, bytesRead)
            }
        }
        return output.toByteArray()
    }

    private fun parsePayloadJson(payloadText: String, serialization: Int): JsonElement? =
        when (serialization) {
            // Serialization 0 means the payload is not parsed, so no fields are extracted from it.
            NO_SERIALIZATION -> null
            JSON_SERIALIZATION -> try {
                JsonParser.parseString(payloadText)
            } catch (error: Exception) {
                throw DoubaoAsrProtocolException("invalid JSON payload", error)
            }
            else -> throw DoubaoAsrProtocolException("unsupported serialization: $serialization")
        }

    private fun JsonObject.resultObjects(): List<JsonObject> {
        // The result field may be one object or an array, and array elements that are not objects
        // are dropped.
        val result = get("result") ?: return emptyList()
        return when {
            result.isJsonObject -> listOf(result.asJsonObject)
            result.isJsonArray -> result.asJsonArray.mapNotNull { it.asObjectOrNull() }
            else -> emptyList()
        }
    }

    private fun JsonObject.utterances(): List<DoubaoAsrUtterance> {
        // An utterance without text gets an empty string, and missing times or definite flag
        // become null, as do values whose conversion throws.
        val array = get("utterances")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return array.mapNotNull { element ->
            val utterance = element.asObjectOrNull() ?: return@mapNotNull null
            DoubaoAsrUtterance(
                text = utterance.stringOrNull("text").orEmpty(),
                startTimeMs = utterance.longOrNull("start_time"),
                endTimeMs = utterance.longOrNull("end_time"),
                definite = utterance.booleanOrNull("definite")
            )
        }
    }

    private fun JsonElement.asObjectOrNull(): JsonObject? = takeIf { it.isJsonObject }?.asJsonObject

    /**
     * JSON null, objects and arrays give null, while numbers and booleans come back as their text
     * form.
     */
    private fun JsonObject.stringOrNull(name: String): String? =
        get(name)
            ?.takeIf { it.isJsonPrimitive }
            ?.asString

    private fun JsonObject.longOrNull(name: String): Long? {
        val element = get(name)?.takeIf { it.isJsonPrimitive } ?: return null
        // runCatching turns a non-numeric string such as "abc" into null instead of letting
        // NumberFormatException escape.
        return runCatching { element.asLong }.getOrNull()
    }

    private fun JsonObject.booleanOrNull(name: String): Boolean? {
        val element = get(name)?.takeIf { it.isJsonPrimitive } ?: return null
        return runCatching { element.asBoolean }.getOrNull()
    }

    /**
     * A forward-only cursor over one frame that checks bounds before every read, so a short frame
     * fails with DoubaoAsrProtocolException naming the field, not with an index error.
     */
    private class FrameReader(private val bytes: ByteArray) {
        var position = 0
            private set

        val remaining: Int
            get() = bytes.size - position

        fun readUnsignedByte(field: String): Int {
            requireAvailable(1, field)
            return bytes[position++].toInt() and 0xff
        }

        fun readInt(field: String): Int {
            requireAvailable(Int.SIZE_BYTES, field)
            // This is a big-endian signed read, so bytes FF FF FF F9 give -7.
            val value = ByteBuffer.wrap(bytes, position, Int.SIZE_BYTES)
                .order(ByteOrder.BIG_ENDIAN)
                .int
            position += Int.SIZE_BYTES
            return value
        }

        fun readBytes(length: Int, field: String): ByteArray {
            requireAvailable(length, field)
            return bytes.copyOfRange(position, position + length).also { position += length }
        }

        fun skip(length: Int, field: String) {
            requireAvailable(length, field)
            position += length
        }

        private fun requireAvailable(length: Int, field: String) {
            // Negative lengths are rejected as well, and because length never exceeds remaining,
            // position + length cannot overflow.
            if (length < 0 || length > remaining) {
                throw DoubaoAsrProtocolException(
                    "truncated $field: required=$length, remaining=$remaining"
                )
            }
        }
    }
}
