/*
 * Turns a list of parsed chat messages into the pieces of a shared conversation: turns, share
 * messages, artifact targets and user attachments. buildShareTurns pairs each assistant reply with
 * its user prompt and groups the pairs by turn id. The caller then passes the chosen turns to
 * buildMessages, collectArtifacts and collectUserAttachments, and each of them looks the ids up
 * again in the same full message list. Artifacts come from the products of the main agent's finish
 * tool call and are mapped to normalized target paths by kind. Attachments come from user message
 * parts, with remote paths made unique within each message.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.im.model.ArtifactData
import com.bytedance.trae.im.model.ChangedFileData
import com.bytedance.trae.im.model.FinishCardResult
import com.bytedance.trae.im.model.MessagePart
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.model.ParsedPlanItem
import com.bytedance.trae.im.model.PreviewData
import com.bytedance.trae.kmp.artifacts.artifact.VideoArtifactDescriptor
import com.bytedance.trae.kmp.artifacts.artifact.VideoArtifactFileInput
import com.bytedance.trae.kmp.artifacts.artifact.VideoArtifactInfoInput
import com.bytedance.trae.kmp.artifacts.artifact.VideoArtifactParser
import com.bytedance.trae.kmp.artifacts.artifact.VideoArtifactPlanItemInput
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object LocalConversationSharePayloadBuilder {
    private const val DEFAULT_MESSAGE_TYPE = "text"
    private const val DEFAULT_MESSAGE_STATUS = "completed"

    /**
     * Tool names that count as a finish call; the set lookup is exact and case-sensitive, so each
     * variant spelling is listed.
     */
    private val finishTools = setOf(
        "finish", "Finish",
        "agent_finish", "AgentFinish",
        "response_to_user", "ResponseToUser",
        "Task",
    )

    /**
     * Blank ids and ids with this prefix are rejected by isStableMessageId wherever an id is
     * checked.
     */
    private const val PLACEHOLDER_MESSAGE_ID_PREFIX = "placeholder_"
    private const val AGENT_TYPE_VOICE_SUMMARY = "voice_summary"
    /**
     * Artifact kinds; artifactsFromProducts emits them in file, package, diffview order.
     */
    internal const val KIND_FILE = "artifact"
    internal const val KIND_PACKAGE = "package"
    internal const val KIND_DIFF_VIEW = "diffview"

    /**
     * Returns turns in the order their first assistant message appears. An assistant is dropped
     * when no user message resolves for it, when either id is blank or a placeholder, or when its
     * turn id is null or blank. Empty input gives an empty list.
     */
    fun buildShareTurns(allMessages: List<ParsedChatMessage>): List<ShareTurn> {
        if (allMessages.isEmpty()) return emptyList()

        // If a messageId occurs more than once, the later message wins in this lookup.
        val messageById = allMessages.associateBy { it.messageId }

        val turnsById = linkedMapOf<String, ShareTurn>()
        for (assistant in allMessages.asSequence().filter { it.isAssistantMessage() }) {
            val user = findUserMessageForAssistant(assistant, allMessages, messageById) ?: continue
            val userId = user.messageId
            if (!isStableMessageId(userId)) continue
            val assistantId = assistant.messageId
            if (!isStableMessageId(assistantId)) continue

            val turnId = assistant.turnId ?: continue
            if (turnId.isBlank()) continue

            val isShareable = assistant.status == "completed" && assistant.agentType != AGENT_TYPE_VOICE_SUMMARY

            // When several assistants share a turn id, the first pair keeps the user and assistant
            // ids, messageIds keeps growing, and shareability is ANDed. Example: completed a1 and
            // still-running a2 in turn t1, both answering u1, give messageIds {u1, a1, a2} and
            // isShareable false.
            val old = turnsById[turnId]
            if (old == null) {
                turnsById[turnId] = ShareTurn(
                    userMessageId = userId,
                    assistantMessageId = assistantId,
                    turnId = turnId,
                    messageIds = setOf(userId, assistantId),
                    isShareable = isShareable,
                )
            } else {
                turnsById[turnId] = old.copy(
                    messageIds = old.messageIds + userId + assistantId,
                    isShareable = old.isShareable && isShareable,
                )
            }
        }

        return turnsById.values.toList()
    }

    /**
     * Emits exactly two messages per selected turn, user then assistant, in selection order. The
     * first invalid id, blank turn, missing message or wrong role throws IllegalArgumentException,
     * so no partial list is returned.
     */
    fun buildMessages(
        selectedTurns: List<ShareTurn>,
        allMessages: List<ParsedChatMessage>,
    ): List<LocalConversationShareMessage> {
        if (selectedTurns.isEmpty()) throw IllegalArgumentException("No shareable turns selected")

        // Keeps each message's position in allMessages so that it can be passed on as
        // messageIndex.
        val messageById = allMessages.withIndex().associateBy { it.value.messageId }

        val result = ArrayList<LocalConversationShareMessage>(selectedTurns.size * 2)
        for (t in selectedTurns) {
            val userId = t.userMessageId
            if (!isStableMessageId(userId)) {
                throw IllegalArgumentException("Invalid user message_id: $userId")
            }
            val assistantId = t.assistantMessageId
            if (!isStableMessageId(assistantId)) {
                throw IllegalArgumentException("Invalid assistant message_id: $assistantId")
            }
            if (t.turnId.isBlank()) {
                throw IllegalArgumentException("Invalid turn_id")
            }

            val user = messageById[userId] ?: throw IllegalArgumentException("Missing user message: $userId")
            if (!user.value.isUserMessage) throw IllegalArgumentException("Message $userId is not a user message")

            val assistant = messageById[assistantId]
                ?: throw IllegalArgumentException("Missing assistant message: $assistantId")
            if (!assistant.value.isAssistantMessage()) {
                throw IllegalArgumentException("Message $assistantId is not an assistant message")
            }
            // The user message carries a null turnId; only the assistant message carries the turn
            // id.
            result.add(
                element = toShareMessage(
                    message = user.value,
                    turnId = null,
                    sourceIndex = user.index
                )
            )
            result.add(
                element = toShareMessage(
                    message = assistant.value,
                    turnId = t.turnId,
                    sourceIndex = assistant.index
                )
            )
        }
        return result
    }

    /**
     * Only each turn's primary assistant message is examined. Turns whose assistant is missing, is
     * not an assistant message, or has no finish products add nothing.
     */
    fun collectArtifacts(
        selectedTurns: List<ShareTurn>,
        allMessages: List<ParsedChatMessage>,
    ): List<LocalConversationShareArtifact> {
        if (selectedTurns.isEmpty()) return emptyList()

        val messageById = allMessages.associateBy { it.messageId }
        val artifacts = mutableListOf<LocalConversationShareArtifact>()
        for (t in selectedTurns) {
            val assistant = messageById[t.assistantMessageId]?.takeIf { it.isAssistantMessage() } ?: continue
            val products = extractProducts(assistant) ?: continue
            artifacts += artifactsFromProducts(
                messageId = assistant.messageId,
                turnId = t.turnId,
                products = products
            )
        }
        return artifacts
    }

    fun collectUserAttachments(
        selectedTurns: List<ShareTurn>,
        allMessages: List<ParsedChatMessage>,
    ): List<UserAttachmentInfo> {
        if (selectedTurns.isEmpty()) return emptyList()

        val messageById = allMessages.associateBy { it.messageId }
        val attachments = mutableListOf<UserAttachmentInfo>()

        for (t in selectedTurns) {
            val user = messageById[t.userMessageId]?.takeIf { it.isUserMessage } ?: continue
            // The set is new for each user message, so names are deduplicated only within one
            // message; uniqueRemotePath already puts the message id in every path.
            val usedRemotePaths = mutableSetOf<String>()

            val parts = user.parts.orEmpty()
            for (part in parts) {
                val info = extractAttachmentInfo(
                    part = part,
                    userMessageId = user.messageId,
                    usedRemotePaths = usedRemotePaths
                ) ?: continue
                attachments.add(info)
            }
        }

        return attachments
    }

    /**
     * SimpleDateFormat is not thread-safe, so a new UTC, US-locale formatter is created on every
     * call instead of sharing one on this object.
     */
    fun toIsoMillis(millis: Long): String {
        val normalizedMs = ParsedChatMessage.normalizeToMillis(millis)
        val sdf = SimpleDateFormat("", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return sdf.format(Date(normalizedMs))
    }

    /**
     * Returns null for null, blank or unparseable input. Example: "1700000000" is below 1e12, so
     * it becomes 1_700_000_000_000 ms. "1700000000000" is used as is. "1700000000.5" becomes
     * 1_700_000_000_500 ms.
     */
    fun normalizeIsoMillis(value: String?): String? {
        val raw = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null

        // Numeric values below 1e12 are treated as seconds, others as milliseconds.
        raw.toDoubleOrNull()?.takeIf { it.isFinite() }?.let { numeric ->
            return toIsoMillis(
                if (numeric < 1_000_000_000_000.0) {
                    numeric * 1_000.0
                } else {
                    numeric
                }.toLong()
            )
        }

        val normalizedOffset = raw
            .replace(Regex(""), "+0000")
            .replace(Regex(""), "$1$2")
        val patterns = listOf(
            "",
            "yyyy-MM-dd'T'HH:mm:ssZ",
        )

        // Patterns are tried in order with strict parsing. The index check requires that the whole
        // string was consumed, so trailing text makes a pattern fail instead of parsing only part
        // of the string.
        for (pattern in patterns) {
            val formatter = SimpleDateFormat(pattern, Locale.US).apply {
                isLenient = false
            }
            val position = ParsePosition(0)
            val parsed = formatter.parse(normalizedOffset, position)
            if (parsed != null && position.index == normalizedOffset.length) {
                return toIsoMillis(parsed.time)
            }
        }

        return null
    }

    /**
     * Tries replyToMessageId first, then taskContent.userMessageId, then a backward scan. A lookup
     * that finds a message that is not a user message falls through to the next step.
     */
    private fun findUserMessageForAssistant(
        assistant: ParsedChatMessage,
        allMessages: List<ParsedChatMessage>,
        byId: Map<String, ParsedChatMessage>,
    ): ParsedChatMessage? {
        assistant.replyToMessageId
            ?.let(byId::get)
            ?.takeIf { it.isUserMessage }
            ?.let { return it }

        assistant.taskContent?.userMessageId
            ?.let(byId::get)
            ?.takeIf { it.isUserMessage }
            ?.let { return it }

        // Fall back to the latest earlier user message of the same (or no) turn.
        for (msg in allMessages.asReversed()) {
            if (!msg.isUserMessage) continue
            // Scanning from the end, the first match is the latest user message not newer than the
            // assistant; equal timestamps are accepted. A user message with a blank turn id
            // matches an assistant in any turn.
            if (msg.createdAt <= assistant.createdAt &&
                (msg.turnId == assistant.turnId || msg.turnId.isNullOrBlank())
            ) {
                return msg
            }
        }

        return null
    }

    private fun toShareMessage(
        message: ParsedChatMessage,
        turnId: String?,
        sourceIndex: Int,
    ): LocalConversationShareMessage {
        val messageId = message.messageId

        // A null or blank status becomes "completed".
        val status = (message.status?.takeIf { it.isNotBlank() }) ?: DEFAULT_MESSAGE_STATUS

        val content = buildShareContent(message)

        // The raw parts are serialized to JSON text and wrapped as a string primitive, so query
        // holds encoded text rather than a nested object. Null parts give null.
        val metadata = message.parts?.let { JsonPrimitive(gson.toJson(it)) }

        val extra = message.replyToMessageId?.takeIf { it.isNotBlank() }
        val updatedAt = toIsoMillis(message.createdAt)
        val agentType = message.agentType?.takeIf { it.isNotBlank() }

        return LocalConversationShareMessage(
            messageId = messageId,
            turnId = turnId,
            status = status,
            messageType = DEFAULT_MESSAGE_TYPE,
            role = message.role,
            messageIndex = sourceIndex,
            content = content,
            query = metadata,
            replyToMessageId = extra,
            createdAt = updatedAt,
            agentType = agentType,
        )
    }

    /**
     * Assistant content becomes a JSON string primitive; content that is not a String is
     * serialized with Gson first. User parts are rebuilt into an array whose text is returned as a
     * string primitive. With neither content nor parts, the result is null.
     */
    private fun buildShareContent(message: ParsedChatMessage): JsonElement? {
        val hasRawContent = message.content != null
        val hasQuery = !message.parts.isNullOrEmpty()
        if (!hasRawContent && !hasQuery) {
            return null
        }

        val isUser = message.isUserMessage
        if (!isUser) {
            // An assistant message that has parts but null content still yields null.
            val raw = message.content ?: return null
            return when (raw) {
                is String -> JsonPrimitive(raw)
                else -> JsonPrimitive(gson.toJson(raw))
            }
        }

        val parts = JsonArray()
        val parsed = message.parts
        if (!parsed.isNullOrEmpty()) {
            for (p in parsed) {
                val obj = JsonObject()
                val t = p.type ?: DEFAULT_MESSAGE_TYPE
                obj.addProperty("type", t)

                // Untyped and text parts are flattened to text_content taken from data.content,
                // with "" when it is absent. Other parts copy every data entry next to type.
                if (p.type == null || p.type == "text") {
                    val text = p.data?.get("content")?.asString ?: ""
                    obj.addProperty("text_content", text)
                } else {
                    val data = p.data
                    if (data != null) {
                        for ((k, v) in data.entrySet()) {
                            obj.add(k, v)
                        }
                    }
                }

                parts.add(obj)
            }
        } else {
            // A user message with content but no parts becomes a single text part; content that is
            // not a String gives empty text.
            val obj = JsonObject().apply {
                addProperty("type", "text")
                addProperty("text_content", message.content as? String ?: "")
            }
            parts.add(obj)
        }

        return JsonPrimitive(parts.toString())
    }

    /**
     * Scans the plan items from the end and returns the products of the first main-agent finish
     * item whose result data parses as a FinishCardResult that has products. Returns null when
     * there are no plan items or no item qualifies.
     */
    internal fun extractProducts(message: ParsedChatMessage): ArtifactData? {
        val planItems = message.taskContent?.planItems.orEmpty()
        if (planItems.isEmpty()) return null

        // The main run id comes from the last finish item in plan order. Example: finish(runA),
        // finish(runB) gives runB. If that item has no run id, this is "", and only finish items
        // with a null or empty run id qualify.
        val mainAgentRunId = planItems.lastOrNull(::isFinishTool)?.agentRunId.orEmpty()
        return planItems.asReversed().firstNotNullOfOrNull { item ->
            if (!isMainAgentFinish(item, mainAgentRunId)) return@firstNotNullOfOrNull null
            val data = item.toolCallInfo?.result?.data ?: return@firstNotNullOfOrNull null
            val finishResult = runCatching { gson.fromJson(data, FinishCardResult::class.java) }
                .getOrNull()
                ?: return@firstNotNullOfOrNull null
            (finishResult.data?.products ?: finishResult.products)
        }
    }

    /**
     * Every plan item is converted, whether or not it is a finish call. An item whose result fails
     * to parse gets empty fileDiffs instead of being dropped, and VideoArtifactParser.parseInputs
     * decides which items count.
     */
    internal fun extractVideoArtifacts(message: ParsedChatMessage): List<VideoArtifactDescriptor> {
        val planItems = message.taskContent?.planItems.orEmpty()
        return VideoArtifactParser.parseInputs(
            planItems.map { item ->
                val result = item.toolCallInfo?.result
                val products = result?.data
                    ?.let { raw -> runCatching { gson.fromJson(raw, FinishCardResult::class.java) }.getOrNull() }
                    ?.let { finishResult -> finishResult.data?.products ?: finishResult.products }
                // Non-primitive JSON values in the path, action, last frame or duration become
                // null instead of throwing.
                val files = products?.changedVideos?.fileDiffInfos
                    .orEmpty()
                    .map { file ->
                        VideoArtifactFileInput(
                            filePath = file.filePath.primitiveStringOrNull(),
                            fileAction = file.fileAction.primitiveStringOrNull(),
                            videoInfo = file.videoInfo?.let {
                                VideoArtifactInfoInput(
                                    lastFrameUri = it.lastFrameUri.primitiveStringOrNull(),
                                    duration = it.duration.primitiveIntOrNull(),
                                )
                            },
                        )
                    }
                VideoArtifactPlanItemInput(
                    agentRunId = item.agentRunId,
                    toolName = item.toolCallInfo?.name,
                    resultStatus = result?.status,
                    fileDiffs = files,
                )
            }
        )
    }

    /**
     * Targets go into insertion-ordered sets, so duplicates collapse and first-seen order is kept.
     * Kinds with no targets are left out. An unstable message id or a blank turn id gives an empty
     * list.
     */
    internal fun artifactsFromProducts(
        messageId: String,
        turnId: String,
        products: ArtifactData,
    ): List<LocalConversationShareArtifact> {
        if (!isStableMessageId(messageId) || turnId.isBlank()) return emptyList()
        val targetsByKind = linkedMapOf(
            KIND_FILE to linkedSetOf<String>(),
            KIND_PACKAGE to linkedSetOf(),
            KIND_DIFF_VIEW to linkedSetOf(),
        )

        // Only non-blank local preview paths become file targets; addPreviewTarget skips http and
        // https URLs.
        products.previews.orEmpty().forEach { preview -> addPreviewTarget(preview, targetsByKind.getValue(KIND_FILE)) }
        addChangedFileTargets(products.changedDocs, targetsByKind)
        addChangedFileTargets(products.changedImages, targetsByKind)
        addChangedFileTargets(products.changedSheets, targetsByKind)
        addChangedFileTargets(products.changedSlides, targetsByKind)
        // Videos whose action is "deleted", in any case, are excluded. Unlike docs and sheets,
        // videos are never split on htmlRender and always become file targets.
        products.changedVideos?.fileDiffInfos
            .orEmpty()
            .filterNot { it.fileAction.primitiveStringOrNull().equals("deleted", ignoreCase = true) }
            .mapNotNull { it.filePath.primitiveStringOrNull()?.takeIf(String::isNotBlank) }
            .forEach { targetsByKind.getValue(KIND_FILE).add(fileTarget(it)) }
        products.changedSkills?.skills
            .orEmpty()
            .mapNotNull { it.filePath?.takeIf(String::isNotBlank) }
            .forEach { targetsByKind.getValue(KIND_FILE).add(fileTarget(it)) }

        // Code files with htmlRender true become package targets. Any other code file with a path
        // adds one diffview target for the whole turn. Example: a.html (rendered) and b.kt give
        // package/a.html and diffview/turn-<turnId>.json.
        val codeFiles = products.changedCodes?.fileDiffInfos.orEmpty()
        codeFiles
            .filter { it.htmlRender == true }
            .mapNotNull { it.filePath?.takeIf(String::isNotBlank) }
            .forEach { targetsByKind.getValue(KIND_PACKAGE).add(packageTarget(it)) }
        if (codeFiles.any { it.htmlRender != true && !it.filePath.isNullOrBlank() }) {
            targetsByKind.getValue(KIND_DIFF_VIEW).add(diffViewTarget(turnId))
        }

        return targetsByKind.mapNotNull { (kind, targets) ->
            targets.takeIf(Set<String>::isNotEmpty)?.let {
                LocalConversationShareArtifact(
                    targets = it.toList(),
                    kind = kind,
                    messageId = messageId,
                )
            }
        }
    }

    /**
     * htmlRender true goes to package; false or null goes to file. Null or blank paths are
     * skipped.
     */
    private fun addChangedFileTargets(
        changedFiles: ChangedFileData?,
        targetsByKind: Map<String, MutableSet<String>>,
    ) {
        changedFiles?.fileDiffInfos.orEmpty().forEach { fileDiff ->
            val filePath = fileDiff.filePath ?: return@forEach
            if (filePath.isBlank()) return@forEach
            when {
                fileDiff.htmlRender == true -> targetsByKind.getValue(KIND_PACKAGE).add(packageTarget(filePath))
                else -> targetsByKind.getValue(KIND_FILE).add(fileTarget(filePath))
            }
        }
    }

    private fun addPreviewTarget(preview: PreviewData, targets: MutableSet<String>) {
        val previewUrl = preview.previewUrl?.takeIf(String::isNotBlank) ?: return
        if (previewUrl.startsWith("http://") || previewUrl.startsWith("https://")) return
        targets.add(fileTarget(previewUrl))
    }

    /**
     * Example: "  docs\\a.md" becomes "files/docs/a.md". A path that already starts with files/ is
     * not prefixed again.
     */
    private fun fileTarget(path: String): String {
        val normalized = path.trim().trimStart().replace('\\', '/')
        if (normalized.isBlank()) return normalized
        return if (normalized.startsWith("files/")) normalized else "files/$normalized"
    }

    /**
     * Same normalization as fileTarget but with the package/ prefix. There is no blank check here,
     * so callers filter out blank paths first.
     */
    private fun packageTarget(path: String): String {
        val normalized = path.trim().trimStart().replace('\\', '/')
        return if (normalized.startsWith("package/")) normalized else "package/$normalized"
    }

    /**
     * One diff view file per turn, named by the turn id.
     */
    private fun diffViewTarget(turnId: String): String = "diffview/turn-$turnId.json"

    /**
     * Returns the primitive's string form; non-primitive or null elements give null, and
     * conversion failures are caught.
     */
    private fun JsonElement?.primitiveStringOrNull(): String? {
        val element = this
        return if (element != null && element.isJsonPrimitive) {
            runCatching { element.asString }.getOrNull()
        } else {
            null
        }
    }

    /**
     * A non-numeric primitive gives null through runCatching instead of throwing
     * NumberFormatException.
     */
    private fun JsonElement?.primitiveIntOrNull(): Int? {
        val element = this
        return if (element != null && element.isJsonPrimitive) {
            runCatching { element.asInt }.getOrNull()
        } else {
            null
        }
    }

    /**
     * One Gson instance is shared by serialization and FinishCardResult parsing; Gson instances
     * are thread-safe.
     */
    private val gson = Gson()

    private fun isStableMessageId(messageId: String): Boolean {
        if (messageId.isBlank()) return false
        if (messageId.startsWith(PLACEHOLDER_MESSAGE_ID_PREFIX)) return false
        return true
    }

    /**
     * A finish item belongs to the main agent when its run id equals the chosen main id or when it
     * has no run id.
     */
    private fun isMainAgentFinish(planItem: ParsedPlanItem, mainAgentRunId: String): Boolean {
        if (!isFinishTool(planItem)) return false
        val runId = planItem.agentRunId ?: ""
        return runId == mainAgentRunId || runId.isEmpty()
    }

    private fun isFinishTool(planItem: ParsedPlanItem): Boolean {
        val toolName = planItem.toolCallInfo?.name
        return toolName in finishTools
    }

    /**
     * Only "attachment" and "image" parts with a non-blank source reference produce info. Images
     * read image_id or imageId, and attachments read uri. Image references rejected by
     * shouldSkipImage return null.
     */
    private fun extractAttachmentInfo(
        part: MessagePart,
        userMessageId: String,
        usedRemotePaths: MutableSet<String>,
    ): UserAttachmentInfo? {
        val type = part.type ?: return null
        if (type != "attachment" && type != "image") return null

        val data = part.data ?: return null
        val isImage = type == "image"
        val sourceRef = if (isImage) {
            data.getStringOrNull("image_id") ?: data.getStringOrNull("imageId")
        } else {
            data.getStringOrNull("uri")
        } ?: return null

        if (sourceRef.isBlank()) return null
        if (isImage && shouldSkipImage(sourceRef)) return null

        // Images are named "image.<ext>" from their URI. Other attachments use the first name key
        // present, sanitized, with "attachment" as the fallback.
        val suggestedName = if (isImage) {
            buildImageFilename(sourceRef)
        } else {
            val original = data.getStringOrNull("filename")
                ?: data.getStringOrNull("fileName")
                ?: data.getStringOrNull("name")
                ?: "attachment"
            sanitizeFilename(original)
        }

        val remotePath = uniqueRemotePath(
            userMessageId = userMessageId,
            filename = suggestedName,
            usedPaths = usedRemotePaths
        )

        val source = classifyAttachmentSource(sourceRef, isImage)
        // Only non-image attachments classified as TOS are flagged for decoding. Images are always
        // TOS but are never flagged.
        val requiresRewrite = !isImage && source == AttachmentSource.TOS

        return UserAttachmentInfo(
            uri = sourceRef,
            filename = suggestedName,
            messageId = userMessageId,
            remotePath = remotePath,
            source = source,
            needsDecode = requiresRewrite,
        )
    }

    /**
     * Example: two "a.txt" files in message m1 give attachments/m1/a.txt, then
     * attachments/m1/a-2.txt. "README" becomes README-2. The loop ends because n keeps rising
     * until the set accepts a new path.
     */
    private fun uniqueRemotePath(
        userMessageId: String,
        filename: String,
        usedPaths: MutableSet<String>,
    ): String {
        val safeFilename = sanitizeFilename(filename)
        // The extension is taken after the last dot. "archive.tar.gz" splits into stem
        // "archive.tar" and ext "gz", giving "archive.tar-2.gz". ".env" gives an empty stem, so
        // the result is "-2.env".
        val ext = safeFilename.substringAfterLast('.', "")
        val stem = if (ext.isNotEmpty()) safeFilename.removeSuffix(".$ext") else safeFilename

        var candidate = "attachments/$userMessageId/$safeFilename"
        var n = 2
        while (!usedPaths.add(candidate)) {
            val dedupFilename = if (ext.isNotEmpty()) "$stem-$n.$ext" else "$stem-$n"
            candidate = "attachments/$userMessageId/$dedupFilename"
            n++
        }
        return candidate
    }

    private fun shouldSkipImage(uri: String): Boolean {
        if (uri.startsWith("data:")) return true
        if (uri.startsWith("file://")) return true
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            if (uri.contains("/remote_resource/")) return false
            if (uri.endsWith(".trae")) return false
            return true
        }
        return false
    }

    /**
     * The extension comes from the last path segment with the query removed, and defaults to jpg.
     * Example: ".../photo.png?x=1" gives image.png; ".../abc" gives image.jpg.
     */
    private fun buildImageFilename(uri: String): String {
        val rawName = uri
            .substringAfterLast('/')
            .substringBefore('?')
        val ext = rawName.substringAfterLast('.', "").ifBlank { "jpg" }
        return "image.$ext"
    }

    private fun classifyAttachmentSource(uri: String, isImageType: Boolean): AttachmentSource {
        if (isImageType) return AttachmentSource.TOS
        if (uri.startsWith("trae-res://")) return AttachmentSource.TOS
        return AttachmentSource.HUB_SESSION
    }

    /**
     * Drops any directory part and replaces every character other than a letter, digit, '.', '_'
     * or '-' with '_'. Example: "C:\\dir\\my file.pdf" becomes "my_file.pdf". An empty result
     * becomes "attachment".
     */
    private fun sanitizeFilename(name: String): String {
        val normalized = name.replace('\\', '/').substringAfterLast('/')
        val sanitized = normalized.map { ch ->
            if (ch.isLetterOrDigit() || ch == '.' || ch == '_' || ch == '-') ch else '_'
        }.joinToString("").trim()
        return sanitized.ifBlank { "attachment" }
    }

    /**
     * A missing, non-primitive or whitespace-only value gives null; any other value is returned
     * trimmed.
     */
    private fun JsonObject.getStringOrNull(key: String): String? {
        val value = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: return null
        return value.trim().takeIf { it.isNotEmpty() }
    }
}
