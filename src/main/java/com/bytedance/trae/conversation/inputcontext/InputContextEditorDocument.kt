/*
 * Holds the editor's content as an ordered list of text and reference parts and converts it to and
 * from a draft of plain strings. snapshot turns each reference into a token: Project Files
 * selections go through the codec, and all other sources become a prefixed Gson token. restore
 * reverses this through decodeReference, which also accepts a bare versioned JSON object.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.kmp.inputcontext.data.ComposeInputQueryResult
import com.bytedance.trae.kmp.inputcontext.data.InputContextCodec
import com.bytedance.trae.kmp.inputcontext.data.InputContextDecodeResult
import com.google.gson.JsonParser

data class InputContextEditorDocument(
    val parts: List<InputContextEditorPart>
) {
    /**
     * Builds a new composer on each call and passes two empty lists alongside the document.
     */
    fun composeQuery(codec: InputContextCodec): ComposeInputQueryResult {
        return InputContextSendComposer(codec).compose(
            this,
            emptyList(),
            emptyList()
        )
    }

    /**
     * Keeps part order and count one to one. It throws if a Project Files reference is not a FILE
     * or FOLDER, or lacks path or relatePath, because toProjectFileSelection requires them.
     */
    fun snapshot(codec: InputContextCodec): InputContextEditorDraft {
        return InputContextEditorDraft(
            parts = parts.map { part ->
                when (part) {
                    is InputContextEditorPart.Text -> InputContextEditorDraftPart.Text(part.value)
                    is InputContextEditorPart.Reference -> {
                        InputContextEditorDraftPart.ReferenceToken(
                            if (part.selection.source == ContextSource.PROJECT_FILES) {
                                codec.encodeSelection(part.selection.toProjectFileSelection())
                            } else {
                                // The prefix lets decodeReference choose the Gson path without
                                // first offering the value to the codec.
                                NATIVE_TOKEN_PREFIX + GSON.toJson(part.selection.toNativeToken())
                            }
                        )
                    }
                }
            }
        )
    }

    /**
     * Returns the shared EMPTY instance, which as a data class equals any other document with no
     * parts.
     */
    fun clear(): InputContextEditorDocument = EMPTY

    companion object {
        val EMPTY = InputContextEditorDocument(emptyList())

        /**
         * Stops at the first token that fails to decode and reports its index. For example, text,
         * good token, bad token yields Failure(2, ...), and the parts already built are dropped.
         * An empty draft gives Success with an empty document.
         */
        fun restore(
            draft: InputContextEditorDraft,
            codec: InputContextCodec
        ): InputContextEditorRestoreResult {
            val parts = ArrayList<InputContextEditorPart>(draft.parts.size)
            draft.parts.forEachIndexed { index, part ->
                when (part) {
                    is InputContextEditorDraftPart.Text -> {
                        parts += InputContextEditorPart.Text(part.value)
                    }
                    is InputContextEditorDraftPart.ReferenceToken -> {
                        val selection = decodeReference(part.value, codec)
                            ?: return InputContextEditorRestoreResult.Failure(
                                index,
                                "Malformed input context token"
                            )
                        parts += InputContextEditorPart.Reference(selection)
                    }
                }
            }
            return InputContextEditorRestoreResult.Success(InputContextEditorDocument(parts))
        }

        private fun decodeReference(
            value: String,
            codec: InputContextCodec
        ): InputContextSelection? {
            // Invalid JSON, a version other than 1, an unknown enum name or a Project Files source
            // all throw here, and runCatching turns each of them into null.
            if (value.startsWith(NATIVE_TOKEN_PREFIX)) {
                return runCatching {
                    GSON.fromJson(
                        value.removePrefix(NATIVE_TOKEN_PREFIX),
                        NativeSelectionToken::class.java
                    ).toSelection()
                }.getOrNull()
            }
            return when (val result = codec.decodeSelection(value)) {
                is InputContextDecodeResult.Success -> result.selection.toAndroid()
                is InputContextDecodeResult.Failure -> {
                    // Fall back to a plain JSON reference; Project Files sources are rejected here.
                    runCatching {
                        // parseString throws on invalid JSON and asJsonObject throws on a
                        // non-object root, so both cases end as null.
                        val obj = JsonParser.parseString(value).asJsonObject
                        // Required fields read asString directly, so an explicit JSON null or an
                        // unknown enum name throws and voids the whole fallback. Optional fields
                        // use stringOrNull, which treats JSON null as absent.
                        val source = obj["source"]?.asString?.let(ContextSource::valueOf)
                        val kind = obj["kind"]
                            ?.asString
                            ?.let(InputContextSelectionKind::valueOf)
                        val id = obj["id"]?.asString
                        val title = obj["title"]?.asString
                        // A version 2 object yields null even when every other field is valid.
                        if (
                            obj["version"]?.asInt == 1 &&
                            source != null &&
                            source != ContextSource.PROJECT_FILES &&
                            kind != null &&
                            id != null &&
                            title != null
                        ) {
                            InputContextSelection(
                                kind = kind,
                                source = source,
                                id = id,
                                title = title,
                                path = obj.stringOrNull("path"),
                                relatePath = obj.stringOrNull("relate_path"),
                                url = obj.stringOrNull("url"),
                                command = obj.stringOrNull("command"),
                                contextId = obj.stringOrNull("context_id"),
                                contentType = obj.stringOrNull("content_type"),
                                mimeType = obj.stringOrNull("mime_type"),
                                thumbnail = obj.stringOrNull("thumbnail"),
                                tagThemeColor = obj.stringOrNull("tag_theme_color"),
                                origin = obj.stringOrNull("origin"),
                                subtitle = obj.stringOrNull("subtitle")
                            )
                        } else {
                            null
                        }
                    }.getOrNull()
                }
            }
        }
    }
}
