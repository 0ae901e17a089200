/*
 * Holds a prompt as an ordered list of JSON entries and lets an editor change it through a flat
 * string in which each inline part is one U+FFFC character. parse decodes a JSON array into
 * entries, and each entry keeps its original element plus a decoded text or part view. serialize
 * writes those elements back, so entries that decode to neither text nor part come out unchanged.
 * Most edits turn the entries into per-character atoms (text characters, inline parts and
 * zero-width hidden entries), splice them, and rebuild entries with fromEditorAtoms, which merges
 * adjacent text. Every edit returns a new document and leaves the receiver as it was.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Automation prompt document backed by a list of serialized input entries.
 *
 * Text entries and inline parts are edited through a flat editor content string.
 */
class AutomationPromptDocument private constructor(
    private val entries: List<Entry>,
) {
    /**
     * Includes parts of every attachment status, not only the inline ones the editor shows, so
     * "visible" here means decoded, not drawn.
     */
    val visibleParts: List<AutomationInputPart>
        get() = entries.mapNotNull { it.part }

    /**
     * Maps each inline part id to its character index in editorContent. For entries text "ab",
     * part X, text "c", part Y, the result is X=2, Y=4. Parts with an attachment status and
     * undecoded entries take no room, and a repeated id keeps its last offset.
     */
    val editorPartOffsets: Map<String, Int>
        get() {
            var offset = 0
            return buildMap {
                this@AutomationPromptDocument.entries.forEach { entry ->
                    when {
                        // Text advances the offset by its UTF-16 length, which matches String
                        // indexing in editorContent.
                        entry.text != null -> offset += entry.text.length
                        else -> entry.part
                            ?.takeIf { it.attachmentStatus == null }
                            ?.let { part ->
                                put(part.id, offset)
                                offset += 1
                            }
                    }
                }
            }
        }

    /**
     * Concatenates only text entries, so inline parts add no placeholder here, unlike
     * editorContent.
     */
    val text: String
        get() = entries.mapNotNull { it.text }.joinToString(separator = "")

    /** Text shown by the editor, with inline parts represented by object-replacement placeholders. */
    val editorContent: String
        get() = buildString {
            entries.forEach { entry ->
                when {
                    entry.text != null -> append(entry.text)
                    // Entries with a status, and entries that decoded to nothing, are left out,
                    // which keeps this string in step with toEditorAtoms.
                    entry.part != null && entry.part.attachmentStatus == null -> append(INLINE_PART_CHARACTER)
                }
            }
        }

    /**
     * With no parts, blank or empty text cannot be submitted. Once any part exists, empty text is
     * allowed, and only a part that is uploading, in error or failed blocks submission.
     */
    val isSubmittable: Boolean
        get() {
            val parts = visibleParts
            if (parts.isEmpty()) return text.isNotBlank()
            return parts.none { part ->
                part.attachmentStatus in setOf(
                    AutomationAttachmentStatus.Uploading,
                    AutomationAttachmentStatus.Error,
                    AutomationAttachmentStatus.Failed,
                )
            }
        }

    /**
     * Builds the same text as editorContent and records each chip at the placeholder's index in
     * it. For text "hi" then a part, the chip offset is 2.
     */
    internal val readOnlyPresentation: AutomationPromptPresentation
        get() {
            val text = StringBuilder()
            val chips = mutableListOf<AutomationPromptChip>()
            entries.forEach { entry ->
                when {
                    entry.text != null -> text.append(entry.text)
                    // Only parts without an attachment status are shown as chips.
                    entry.part?.attachmentStatus == null -> {
                        // This branch also matches undecoded entries, where both fields are null,
                        // so the elvis skips them without adding a placeholder.
                        val part = entry.part ?: return@forEach
                        chips += AutomationPromptChip(
                            part.id,
                            part.displayName,
                            part.kind,
                            part.iconUrl,
                            part.larkContactResourceType,
                            text.length,
                        )
                        text.append(INLINE_PART_CHARACTER)
                    }
                }
            }
            return AutomationPromptPresentation(text.toString(), chips)
        }

    /**
     * Keeps every non-text entry in order and collapses all text entries into one new entry
     * holding content. It is placed where the first text entry was, or at index 0 if there was
     * none. For part A, text, part B, text, the result is A, content, B.
     */
    fun updateText(content: String): AutomationPromptDocument {
        val firstText = entries.indexOfFirst { it.text != null }
        val parts = entries.filter { it.text == null }.toMutableList()
        // firstText counts the non-text entries ahead of it, so it is already a valid index into
        // parts.
        val insertion = (if (firstText >= 0) firstText else 0).coerceAtMost(parts.size)
        parts.add(insertion, textEntry(content))
        return AutomationPromptDocument(parts)
    }

    /**
     * Applies the range that differs between the current editor content and [content] as plain text,
     * preserving hidden entries. Inline part placeholders in [content] are dropped.
     */
    fun updateEditorContent(content: String): AutomationPromptDocument {
        val oldContent = editorContent
        if (content == oldContent) return this

        val start = oldContent.commonPrefixWith(content).length
        val suffix = oldContent.substring(start).commonSuffixWith(content.substring(start)).length
        val oldEndExclusive = oldContent.length - suffix
        val newEndExclusive = content.length - suffix
        return replaceEditorRange(
            start = start,
            endExclusive = oldEndExclusive,
            replacement = content.substring(start, newEndExclusive),
        )
    }

    /** Inserts an inline part at a visible editor-character offset. A part whose id is already visible is replaced. */
    fun insertEditorPart(part: AutomationInputPart, editorOffset: Int): AutomationPromptDocument {
        // A matching id in any status, including a hidden attachment, turns this call into an
        // in-place replace, and editorOffset is ignored.
        if (visibleParts.any { it.id == part.id }) return replace(part)
        val atoms = toEditorAtoms().toMutableList()
        // The offset is clamped to the editor length, so out-of-range values insert at the start
        // or the end.
        val insertion = insertionIndex(atoms, editorOffset.coerceIn(0, editorContent.length))
        atoms.add(insertion, EditorAtom.InlinePart(Entry(encodePart(part), part = part)))
        return fromEditorAtoms(atoms)
    }

    /**
     * Appends at the end without checking for an existing id and without merging into the
     * preceding text entry.
     */
    fun append(part: AutomationInputPart): AutomationPromptDocument =
        AutomationPromptDocument(entries + Entry(encodePart(part), part = part))

    /**
     * Drops every entry with this id, inline or hidden. Going through atoms merges the text on
     * either side of a removed part into one entry.
     */
    fun remove(id: String): AutomationPromptDocument =
        fromEditorAtoms(
            toEditorAtoms().filterNot { atom ->
                when (atom) {
                    is EditorAtom.Text -> false
                    is EditorAtom.InlinePart -> atom.entry.part?.id == id
                    is EditorAtom.Hidden -> atom.entry.part?.id == id
                }
            }
        )

    /**
     * Re-encodes every entry with a matching id in place. Only the fields encodePart writes
     * survive, so other keys in the original JSON are lost.
     */
    fun replace(part: AutomationInputPart): AutomationPromptDocument =
        AutomationPromptDocument(entries.map { current ->
            if (current.part?.id == part.id) Entry(encodePart(part), part = part) else current
        })

    /**
     * Undecoded entries keep their original JSON verbatim, because element is never rebuilt for
     * them.
     */
    fun serialize(): String {
        return JsonArray(entries.map { it.element }).toString()
    }

    /**
     * Offsets count visible atoms, which are text characters and inline parts. Hidden atoms are
     * never removed, and the replacement characters become text atoms with placeholders filtered
     * out.
     */
    private fun replaceEditorRange(
        start: Int,
        endExclusive: Int,
        replacement: String,
    ): AutomationPromptDocument {
        val oldLength = editorContent.length
        val safeStart = start.coerceIn(0, oldLength)
        val safeEnd = endExclusive.coerceIn(safeStart, oldLength)
        val atoms = toEditorAtoms()
        val insertedAtoms = replacement
            .filterNot { it == INLINE_PART_CHARACTER }
            .map { EditorAtom.Text(it) }
        val rebuilt = mutableListOf<EditorAtom>()
        var visibleOffset = 0
        var inserted = false

        atoms.forEach { atom ->
            if (!inserted && visibleOffset == safeStart) {
                rebuilt.addAll(insertedAtoms)
                inserted = true
            }

            // Visible atoms in [start, end) are dropped, so deleting a placeholder deletes its
            // part.
            val inReplacedRange = atom.isVisible && visibleOffset in safeStart until safeEnd
            if (!inReplacedRange) {
                rebuilt.add(atom)
            }
            if (atom.isVisible) visibleOffset += 1
        }

        // Reached when start equals the visible length and no atom follows it, as with an empty
        // document or text typed at the very end.
        if (!inserted) rebuilt.addAll(insertedAtoms)
        return fromEditorAtoms(rebuilt)
    }

    /**
     * Each text character becomes its own atom, so atom positions line up one-to-one with
     * editorContent indices.
     */
    private fun toEditorAtoms(): List<EditorAtom> {
        val atoms = mutableListOf<EditorAtom>()
        entries.forEach { entry ->
            when {
                entry.text != null -> entry.text.forEach { atoms.add(EditorAtom.Text(it)) }
                entry.part != null && entry.part.attachmentStatus == null -> atoms.add(EditorAtom.InlinePart(entry))
                else -> atoms.add(EditorAtom.Hidden(entry))
            }
        }
        return atoms
    }

    /**
     * Finds the atom index for a visible offset. For offset k ≥ 1, the check after the increment
     * fires on visible atom k-1 and returns the slot right after it, before any hidden atoms that
     * follow. The earlier check only matters for offset 0, where the index is that of the first
     * visible atom, after any leading hidden entries.
     */
    private fun insertionIndex(atoms: List<EditorAtom>, editorOffset: Int): Int {
        var offset = 0
        atoms.forEachIndexed { index, atom ->
            if (!atom.isVisible) return@forEachIndexed
            if (offset == editorOffset) return index
            offset += 1
            if (offset == editorOffset) return index + 1
        }
        // Reached when there are no visible atoms, or the offset equals the visible count with
        // trailing hidden atoms, so the part goes last.
        return atoms.size
    }

    /**
     * element is what gets serialized. text and part are decoded views of it, with at most one
     * set, and both null marks an undecoded entry.
     */
    private data class Entry(
        val element: JsonElement,
        val text: String? = null,
        val part: AutomationInputPart? = null,
    )

    /**
     * One atom per editor position, except Hidden, which has zero width but keeps its place in the
     * entry order.
     */
    private sealed interface EditorAtom {
        val isVisible: Boolean

        data class Text(val value: Char) : EditorAtom {
            override val isVisible = true
        }

        data class Hidden(val entry: Entry) : EditorAtom {
            override val isVisible = false
        }

        data class InlinePart(val entry: Entry) : EditorAtom {
            override val isVisible = true
        }
    }

    companion object {
        const val INLINE_PART_CHARACTER: Char = '\uFFFC'

        fun fromText(content: String): AutomationPromptDocument =
            AutomationPromptDocument(listOf(textEntry(content)))

        /**
         * Input that is not valid JSON, or valid JSON that is not an array (such as "42"), becomes
         * a single text entry. That entry holds fallbackText, or raw when fallbackText is empty.
         */
        fun parse(raw: String, fallbackText: String = ""): AutomationPromptDocument {
            val root = runCatching { Json.parseToJsonElement(raw) }.getOrNull()
                ?: return fromText(fallbackText.ifEmpty { raw })
            val array = root as? JsonArray ?: return fromText(fallbackText.ifEmpty { raw })
            val entries = array.mapIndexed { index, element -> decodeEntry(index, element) }
            return AutomationPromptDocument(entries)
        }

        private fun decodeEntry(index: Int, element: JsonElement): Entry {
            // Malformed items (not an object, no string type, non-object data) are kept as
            // undecoded entries rather than failing the parse.
            val obj = element as? JsonObject ?: return Entry(element)
            val type = obj.string("type") ?: return Entry(element)
            val data = obj["data"] as? JsonObject ?: return Entry(element)
            if (type == "text") return Entry(element, text = data.string("content").orEmpty())
            // Tries the id keys in order. The last resort uses the array index, which keeps
            // generated ids distinct within one document.
            val id = data.string("id") ?: data.string("document_id") ?: data.string("resource_id")
                ?: data.string("image_id") ?: data.string("uri") ?: "automation-part-$index"
            val part = when (type) {
                "slash_command" -> when (data.string("command_type")) {
                    "plugin" -> AutomationInputPart(
                        id = id,
                        kind = AutomationInputPartKind.Plugin,
                        displayName = data.string("display_name") ?: data.string("command") ?: id,
                        command = data.string("command"),
                        iconUrl = data.string("icon_url"),
                        tagThemeColor = data.string("tag_theme_color"),
                    )
                    "skill", "builtin" -> AutomationInputPart(
                        id = id,
                        kind = AutomationInputPartKind.Skill,
                        displayName = data.string("display_name") ?: data.string("command") ?: id,
                        command = data.string("command"),
                    )
                    else -> null
                }
                "feishu_doc" -> AutomationInputPart(
                    id = id,
                    kind = AutomationInputPartKind.LarkDoc,
                    displayName = data.string("title") ?: id,
                    url = data.string("url"),
                )
                "external_reference" -> {
                    // A contact part is built only when the resource type is known and the
                    // provider matches LARK_PROVIDER. Otherwise part is null and the entry stays
                    // undecoded.
                    val resourceType = AutomationLarkContactResourceType.fromWireValue(
                        data.string("resource_type")
                    )?.takeIf { data.string("provider") == LARK_PROVIDER }
                    resourceType?.let { AutomationInputPart(
                        id = id,
                        kind = AutomationInputPartKind.LarkContact,
                        displayName = data.string("display_name") ?: id,
                        iconUrl = data.string("avatar_url"),
                        larkContactResourceType = it,
                    ) }
                }
                "image" -> AutomationInputPart.attachment(
                    id = id,
                    displayName = data.string("filename") ?: "Image",
                    remoteUri = data.string("image_id") ?: data.string("uri"),
                    mimeType = data.string("mime_type"),
                    status = AutomationAttachmentStatus.Ready,
                    image = true,
                )
                "attachment" -> AutomationInputPart.attachment(
                    id = id,
                    displayName = data.string("filename") ?: "File",
                    remoteUri = data.string("uri"),
                    fileSize = data["file_size"]?.let { it as? JsonPrimitive }?.content?.toLongOrNull(),
                    mimeType = data.string("mime_type"),
                    status = AutomationAttachmentStatus.Ready,
                )
                else -> null
            }
            return Entry(element, part = part)
        }

        /**
         * Writes type before data. The data keys depend on kind, and optional fields are omitted
         * when null.
         */
        private fun encodePart(part: AutomationInputPart): JsonElement =
            JsonObject(linkedMapOf(
                "type" to JsonPrimitive(when (part.kind) {
                    AutomationInputPartKind.Skill, AutomationInputPartKind.Plugin -> "slash_command"
                    AutomationInputPartKind.LarkDoc -> "feishu_doc"
                    AutomationInputPartKind.LarkContact -> "external_reference"
                    AutomationInputPartKind.Image -> "image"
                    AutomationInputPartKind.Attachment -> "attachment"
                }),
                "data" to JsonObject(buildMap {
                    when (part.kind) {
                        AutomationInputPartKind.Skill -> {
                            put("id", JsonPrimitive(part.id))
                            put("command", JsonPrimitive(part.command ?: part.id))
                            put("display_name", JsonPrimitive(part.displayName))
                            // Always writes "skill", so a part decoded from command_type "builtin"
                            // is re-encoded as "skill".
                            put("command_type", JsonPrimitive("skill"))
                        }
                        AutomationInputPartKind.Plugin -> {
                            put("id", JsonPrimitive(part.id))
                            put("command", JsonPrimitive(part.command ?: part.id))
                            put("display_name", JsonPrimitive(part.displayName))
                            part.iconUrl?.let { put("icon_url", JsonPrimitive(it)) }
                            part.tagThemeColor?.let { put("tag_theme_color", JsonPrimitive(it)) }
                            put("command_type", JsonPrimitive("plugin"))
                        }
                        AutomationInputPartKind.LarkDoc -> {
                            put("document_id", JsonPrimitive(part.id))
                            put("url", JsonPrimitive(part.url.orEmpty()))
                            put("title", JsonPrimitive(part.displayName))
                        }
                        AutomationInputPartKind.LarkContact -> {
                            put("provider", JsonPrimitive(LARK_PROVIDER))
                            // Encoding a contact part without a resource type throws
                            // IllegalArgumentException, so append, replace and insertEditorPart
                            // throw for such a part.
                            put(
                                "resource_type",
                                JsonPrimitive(part.larkContactResourceType?.wireValue
                                    ?: throw IllegalArgumentException(
                                        "Lark contact part must declare a resource type")),
                            )
                            put("resource_id", JsonPrimitive(part.id))
                            put("display_name", JsonPrimitive(part.displayName))
                            part.iconUrl?.let { put("avatar_url", JsonPrimitive(it)) }
                        }
                        AutomationInputPartKind.Image -> {
                            put("id", JsonPrimitive(part.id))
                            // remoteUri is stored as image_id, and decodeEntry reads image_id
                            // before uri, so it round-trips.
                            part.remoteUri?.let { put("image_id", JsonPrimitive(it)) }
                            put("filename", JsonPrimitive(part.displayName))
                            part.mimeType?.let { put("mime_type", JsonPrimitive(it)) }
                        }
                        AutomationInputPartKind.Attachment -> {
                            put("id", JsonPrimitive(part.id))
                            part.remoteUri?.let { put("uri", JsonPrimitive(it)) }
                            put("filename", JsonPrimitive(part.displayName))
                            part.fileSize?.let { put("file_size", JsonPrimitive(it)) }
                            part.mimeType?.let { put("mime_type", JsonPrimitive(it)) }
                        }
                    }
                }),
            ))

        /**
         * Builds the JSON and the text view from the same content, so serialize and the editor
         * always agree.
         */
        private fun textEntry(content: String): Entry =
            Entry(JsonObject(linkedMapOf(
                "type" to JsonPrimitive("text"),
                "data" to JsonObject(linkedMapOf("content" to JsonPrimitive(content))),
            )), text = content)

        /**
         * Returns the content of any primitive, so numbers and booleans come back as their text,
         * and a JSON null comes back as the string "null".
         */
        private fun JsonObject.string(key: String): String? =
            (this[key] as? JsonPrimitive)?.content

        /**
         * Consecutive text atoms are merged into one fresh text entry, and empty runs produce
         * none. Parts and hidden atoms keep their original Entry and element.
         */
        private fun fromEditorAtoms(atoms: List<EditorAtom>): AutomationPromptDocument {
            val entries = mutableListOf<Entry>()
            val pendingText = StringBuilder()
            fun flushText() {
                if (pendingText.isNotEmpty()) {
                    entries.add(textEntry(pendingText.toString()))
                    pendingText.clear()
                }
            }

            atoms.forEach { atom ->
                when (atom) {
                    is EditorAtom.Text -> pendingText.append(atom.value)
                    is EditorAtom.InlinePart -> {
                        flushText()
                        entries.add(atom.entry)
                    }
                    is EditorAtom.Hidden -> {
                        flushText()
                        entries.add(atom.entry)
                    }
                }
            }
            flushText()
            // Guarantees at least one text entry, placed first when there are only parts. For
            // atoms [P] the result is empty text, then P.
            if (entries.all { it.text == null }) entries.add(0, textEntry(""))
            return AutomationPromptDocument(entries)
        }

        private const val LARK_PROVIDER = "lark"
    }
}
