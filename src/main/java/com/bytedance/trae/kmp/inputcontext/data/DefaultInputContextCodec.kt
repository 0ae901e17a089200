/*
 * Turns a project file selection into a versioned JSON token string and back, and turns input
 * segments into query items. Decoding parses the JSON, checks the version and source, then reads
 * each field. Any exception on that path becomes a Failure result rather than escaping the call.
 * Composing maps each segment, in order, to an item whose payload is a JSON object with a "type"
 * and a "data" object. It then joins those payloads into one JSON array string.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class DefaultInputContextCodec : InputContextCodec {
    /**
     * The relative path is written under "relate_path", the same key decodeSelection reads, so the
     * two key sets must change together.
     */
    override fun encodeSelection(selection: ProjectFileSelection): String =
        buildJsonObject {
            put(TOKEN_VERSION_KEY, TOKEN_VERSION)
            put("kind", selection.kind.name)
            put("source", PROJECT_FILES_SOURCE)
            put("id", selection.id)
            put("title", selection.title)
            put("path", selection.path)
            put("relate_path", selection.relativePath)
        }.toString()

    override fun decodeSelection(value: String): InputContextDecodeResult {
        return try {
            // jsonObject throws when the text is not a JSON object; the catch below turns that
            // into a Failure.
            val token = JSON.parseToJsonElement(value).jsonObject
            // The version is written as the number 1, but required returns its text "1", which
            // toIntOrNull turns back into 1 for the comparison.
            require(token.required("version").toIntOrNull() == TOKEN_VERSION) {
                "Unsupported input context token version"
            }
            require(token.required("source") == PROJECT_FILES_SOURCE) {
                "Only Project Files selection tokens are supported"
            }
            InputContextDecodeResult.Success(
                ProjectFileSelection(
                    kind = token.required("kind").enumEntry<ProjectFileSelectionKind>(),
                    id = token.required("id"),
                    title = token.required("title"),
                    path = token.required("path"),
                    relativePath = token.required("relate_path"),
                ),
            )
        } catch (error: Exception) {
            // Messages from require, required and enumEntry pass through as the failure text; a
            // null or blank message falls back to the generic text.
            InputContextDecodeResult.Failure(error.message?.takeIf(String::isNotBlank) ?: "Malformed input context token")
        }
    }

    override fun composeQuery(request: ComposeInputQueryRequest): ComposeInputQueryResult {
        // Items keep the segment order; with no segments, items is empty and encoded is "[]".
        val items = request.segments.map { it.toQueryItem() }
        return ComposeInputQueryResult.Ready(
            items = items,
            encoded = items.joinToString(separator = ",", prefix = "[", postfix = "]") { it.payload },
        )
    }

    private fun InputSegment.toQueryItem(): ContextQueryItem =
        when (this) {
            is InputSegment.Text -> queryItem(ContextQueryItemKind.TEXT, "text") {
                put("content", value)
            }
            is InputSegment.Image -> queryItem(ContextQueryItemKind.IMAGE, "image") {
                put("image_id", imageId)
                // The chat session key is left out entirely when the id is null or blank, never
                // written as an empty value.
                chatSessionId?.takeIf { it.isNotBlank() }?.let { put("chat_session_id", it) }
            }
            is InputSegment.Attachment -> queryItem(ContextQueryItemKind.ATTACHMENT, "attachment") {
                put("uri", uri)
                put("filename", filename)
                put("file_size", fileSize)
                chatSessionId?.takeIf { it.isNotBlank() }?.let { put("chat_session_id", it) }
            }
            is InputSegment.Selection -> value.toQueryItem()
        }

    private fun ProjectFileSelection.toQueryItem(): ContextQueryItem =
        when (kind) {
            // Files put the path under "file_path" and folders under "folder_path"; both share
            // "relate_path" and "name".
            ProjectFileSelectionKind.FILE -> queryItem(ContextQueryItemKind.FILE, "file") {
                put("file_path", path)
                put("relate_path", relativePath)
                put("name", title)
            }
            ProjectFileSelectionKind.FOLDER -> queryItem(ContextQueryItemKind.FOLDER, "folder") {
                put("folder_path", path)
                put("relate_path", relativePath)
                put("name", title)
            }
        }

    /**
     * For example, a text segment "hi" yields the payload {"type":"text","data":{"content":"hi"}}.
     */
    private fun queryItem(
        kind: ContextQueryItemKind,
        type: String,
        data: JsonObjectBuilder.() -> Unit,
    ): ContextQueryItem =
        ContextQueryItem(
            kind = kind,
            payload = buildJsonObject {
                put("type", type)
                put("data", buildJsonObject(data))
            }.toString(),
        )

    private inline fun <reified T : Enum<T>> String.enumEntry(): T {
        // Matching is exact and case-sensitive on the enum name; error throws, so decodeSelection
        // reports an unknown kind as a Failure.
        return enumValues<T>().firstOrNull { it.name == this }
            ?: error("Unknown input context token enum value: $this")
    }

    private fun JsonObject.required(key: String): String =
        optional(key) ?: throw IllegalArgumentException("Missing input context token field: $key")

    private fun JsonObject.optional(key: String): String? =
        this[key]?.jsonPrimitive?.content

    private companion object {
        const val PROJECT_FILES_SOURCE = "PROJECT_FILES"
        const val TOKEN_VERSION_KEY = "version"
        const val TOKEN_VERSION = 1
        val JSON = Json
    }
}
