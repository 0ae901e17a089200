/*
 * Turns the add-to-chat sheet's choices into input content for ConversationInputFragment. Picker
 * choices become InputContextTagSpan chips inside the EditText, while camera shots, media choices
 * and picked files become uploads run by a lazily made ConversationAttachmentCoordinator. Its
 * updates are kept in drafts and redrawn as a row of chips. bind must run before chips can be
 * placed; earlier picks are held until it does. On send, payload reads the chips back from the
 * text spans and composes the query with the finished uploads, after which clearAttachments drops
 * the uploads.
 */
package com.bytedance.trae.conversation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Spannable
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.conversation.attachment.AttachmentCandidate
import com.bytedance.trae.conversation.attachment.AttachmentDraft
import com.bytedance.trae.conversation.attachment.AttachmentMode
import com.bytedance.trae.conversation.attachment.AttachmentState
import com.bytedance.trae.conversation.attachment.ConversationAttachmentCoordinator
import com.bytedance.trae.conversation.attachment.DefaultConversationAttachmentUploadEngine
import com.bytedance.trae.conversation.attachment.openImagePreview
import com.bytedance.trae.conversation.inputcontext.AddToChatBottomSheet
import com.bytedance.trae.conversation.inputcontext.ContextRuntime
import com.bytedance.trae.conversation.inputcontext.ContextSource
import com.bytedance.trae.conversation.inputcontext.InputContextDirectAction
import com.bytedance.trae.conversation.inputcontext.InputContextEditorDocument
import com.bytedance.trae.conversation.inputcontext.InputContextEditorPart
import com.bytedance.trae.conversation.inputcontext.InputContextFilePresentation
import com.bytedance.trae.conversation.inputcontext.InputContextPickerBottomSheet
import com.bytedance.trae.conversation.inputcontext.InputContextPickerRequestScope
import com.bytedance.trae.conversation.inputcontext.InputContextRootIntent
import com.bytedance.trae.conversation.inputcontext.InputContextSelection
import com.bytedance.trae.conversation.inputcontext.InputContextSendComposer
import com.bytedance.trae.conversation.inputcontext.InputContextUploadedAttachment
import com.bytedance.trae.conversation.inputcontext.InputContextUploadedImage
import com.bytedance.trae.conversation.inputcontext.larkContactFallbackIconRes
import com.bytedance.trae.conversation.inputcontext.larkDocumentIconRes
import com.bytedance.trae.conversation.mediachoose.model.MediaItem
import com.bytedance.trae.conversation.mediachoose.ui.MediaChooseActivity
import com.bytedance.trae.conversation.plugin.authorization.PluginConnectorOAuthManager
import com.bytedance.trae.conversation.plugin.authorization.ConnectorOAuthScene
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.conversation.widget.InputContextTagSpan
import com.bytedance.trae.im.model.MessagePart
import com.bytedance.trae.kmp.inputcontext.data.ComposeInputQueryResult
import com.bytedance.trae.kmp.inputcontext.data.InputContextData
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The input's "+": the add-to-chat sheet and what its picks become, as the automation form hosts
 * it. Project files, library artifacts, Lark documents and contacts (and the skills and plugins
 * pickers) go into the text as chips; photos, camera shots and files are uploaded through the
 * attachment coordinator and shown above the text. [payload] composes the query of both.
 */
internal class ConversationInputContext(private val fragment: ConversationInputFragment) {
    /**
     * Set in bind; payload and the attachment row need bind to have run, while insert queues picks
     * until it has.
     */
    private lateinit var input: EditText
    private lateinit var attachmentRow: LinearLayout
    /**
     * Drafts by id in first-seen order; each coordinator update replaces its entry in place.
     */
    private val drafts = LinkedHashMap<String, AttachmentDraft>()
    /** Picks handed over before the input's view exists (a new conversation's starting document). */
    private val pendingSelections = ArrayList<InputContextSelection>()
    /**
     * The content URI given to the camera, kept until its result arrives.
     */
    private var pendingCameraUri: Uri? = null
    /**
     * Made on first use and bound to a fresh random owner id; it works in the fragment's lifecycle
     * scope with uploads on IO, and every draft change comes back through onAttachmentUpdate.
     */
    private val coordinator: ConversationAttachmentCoordinator by lazy {
        ConversationAttachmentCoordinator(
            engine = DefaultConversationAttachmentUploadEngine(fragment.requireActivity().application),
            scope = fragment.lifecycleScope,
            uploadContext = Dispatchers.IO,
        ).also { it.bindOwner(UUID.randomUUID().toString(), ::onAttachmentUpdate) }
    }

    /**
     * All launchers are registered while this object is built; the Activity Result API allows that
     * only before the fragment is created, so this object must be made early.
     */
    private val cameraPermissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) openCamera()
    }
    private val takePictureLauncher = fragment.registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = pendingCameraUri
        // Cleared before use so a later result cannot reuse an old URI; a cancelled shot adds
        // nothing.
        pendingCameraUri = null
        if (success && uri != null) addPickedUri(uri, null, "image/jpeg", null)
    }
    private val mediaChooseLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Each chosen item brings its own name, type and size, which win over the values the
            // resolver gives.
            result.data?.getParcelableArrayListExtra<MediaItem>("trae_media_choose_result_selected").orEmpty()
                .forEach { addPickedUri(it.uri, it.fileName, it.mimeType, it.sizeBytes) }
        }
    }
    /**
     * Documents come without metadata, so addPickedUri looks up name, type and size.
     */
    private val filePickerLauncher = fragment.registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        uris.forEach { addPickedUri(it, null, null, null) }
    }

    private val chat: ConversationActivity
        get() = fragment.requireActivity() as ConversationActivity

    /**
     * Read on each use: the code chat mode maps to the code runtime, every other mode to work.
     */
    private val runtime: ContextRuntime
        get() = if (chat.resolveCurrentChatMode() == ChatMode.CODE) ContextRuntime.CODE else ContextRuntime.WORK

    /**
     * Renders the row first, which hides it while there are no drafts, then inserts the held picks
     * in arrival order and empties the queue.
     */
    fun bind(input: EditText, addButton: View, attachmentRow: LinearLayout) {
        this.input = input
        this.attachmentRow = attachmentRow
        addButton.setOnClickListener { openAddToChat() }
        renderAttachments()
        pendingSelections.forEach(::insert)
        pendingSelections.clear()
    }

    private fun openAddToChat() {
        // The sheet gets the runtime, the skills and plugins sources, the workspace folder's last
        // name and three flags drawn from the runtime, the folder and the remote session. Example:
        // /home/u/app/ loses its trailing slash and gives app.
        val scope = requestScope()
        AddToChatBottomSheet.newInstance(
            runtime,
            setOf(ContextSource.SKILLS, ContextSource.PLUGINS),
            scope.workspaceFolder?.trimEnd('/')?.substringAfterLast('/'),
            runtime != ContextRuntime.CODE,
            scope.workspaceFolder != null || scope.remoteSessionId != null,
            scope.remoteSessionId != null,
        ).apply { onIntent = ::handleInputIntent }
            .show(fragment.parentFragmentManager, "AddToChatBottomSheet")
    }

    /** Where the pickers look: the conversation's session (its library and files) and the device's workspace. */
    private fun requestScope(): InputContextPickerRequestScope {
        // Blank ids and folders become null, so the pickers treat them as absent.
        val conversation = chat.viewModel.conversation.value
        val device = chat.viewModel.selectedDevice.value
        return InputContextPickerRequestScope(
            conversationId = conversation?.id,
            remoteSessionId = conversation?.cliConversationId?.takeIf { it.isNotBlank() },
            projectId = device?.projectId,
            deviceId = device?.id?.takeIf { it.isNotBlank() },
            workspaceFolder = device?.selectedDirectory?.takeIf { it.isNotBlank() },
        )
    }

    private fun handleInputIntent(intent: InputContextRootIntent) {
        when (intent) {
            is InputContextRootIntent.LaunchAttachment -> when (intent.action) {
                InputContextDirectAction.CAMERA -> launchCamera()
                InputContextDirectAction.PHOTOS -> mediaChooseLauncher.launch(
                    Intent(fragment.requireContext(), MediaChooseActivity::class.java).putExtra("trae_media_choose_max_count", 20L),
                )
                InputContextDirectAction.LOCAL_FILE -> filePickerLauncher.launch(arrayOf("*/*"))
            }
            is InputContextRootIntent.OpenPicker -> when (intent.source) {
                // Skills and plugins open the activity's own pickers; every other source opens the
                // generic picker sheet.
                ContextSource.SKILLS -> chat.openSkillsPickerForInput()
                ContextSource.PLUGINS -> chat.openPluginsPicker()
                else -> InputContextPickerBottomSheet.newInstance(
                    intent.source,
                    runtime,
                    requestScope(),
                    initialSheetHeightPx = intent.initialSheetHeightPx,
                    tracksInputBoxAnalytics = true,
                ).apply {
                    // Items with no selection are ignored.
                    onSelection = { item -> item.selection?.let(::insert) }
                    // A missing or blank authorization URL fails at once. Otherwise web
                    // authorization starts, using the contacts scene for the contacts source and
                    // the documents scene for every other source, and only a status of success
                    // retries the request.
                    onAuthorizationRequired = { _, _, authUrl ->
                        val url = authUrl?.takeIf { it.isNotBlank() }
                        if (url == null) {
                            onAuthorizationFailed()
                        } else {
                            val scene = if (intent.source == ContextSource.LARK_CONTACTS) {
                                ConnectorOAuthScene.INPUT_CONTEXT_LARK_CONTACTS
                            } else {
                                ConnectorOAuthScene.INPUT_CONTEXT_LARK_DOCS
                            }
                            PluginConnectorOAuthManager.startWebViewAuth(context = requireContext(), authUrl = url, scene = scene) { status ->
                                if (status == "success") retryAfterAuthorization() else onAuthorizationFailed()
                            }
                            // Called right after the authorization starts, not when it ends.
                            onAuthorizationBrowserOpened()
                        }
                    }
                }.show(fragment.parentFragmentManager, "InputContextPickerBottomSheet")
            }
        }
    }

    /** Puts a pick into the text at the cursor as a chip (its title between no-break spaces), then a space. */
    fun insert(selection: InputContextSelection) {
        // Before bind, picks are queued and inserted once the input exists.
        if (!::input.isInitialized) {
            pendingSelections += selection
            return
        }
        val text = input.text
        // selectionStart is -1 when the field has no selection, which inserts at the start.
        val at = input.selectionStart.coerceAtLeast(0)
        val label = "\u00A0${selection.title}\u00A0"
        text.insert(at, "$label ")
        val span = InputContextTagSpan(fragment.requireContext(), selection, iconRes(selection), WeakReference(input))
        // The span covers only the label, and EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
        // outside the chip. Example: an empty field and the title main.kt give a 9-character
        // label, a span from 0 to 9 and the cursor at 10.
        text.setSpan(span, at, at + label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        input.setSelection(at + label.length + 1)
    }

    private fun iconRes(selection: InputContextSelection): Int = when (selection.source) {
        ContextSource.SKILLS -> R.drawable.ic_input_tag_skill
        ContextSource.PLUGINS -> R.drawable.ic_plugin_default
        ContextSource.LARK_DOCS -> larkDocumentIconRes(selection.contentType, selection.url)
        ContextSource.LARK_CONTACTS -> larkContactFallbackIconRes(selection.contentType)
        // Files and library items get their icon from the path (or the title when there is none),
        // the mime type and whether they are a folder.
        ContextSource.PROJECT_FILES, ContextSource.LIBRARY -> InputContextFilePresentation.miniIconRes(
            selection.path ?: selection.title,
            selection.mimeType,
            selection.kind == com.bytedance.trae.conversation.inputcontext.InputContextSelectionKind.FOLDER,
        )
    }

    /** The editor document of the text: the chips' picks between the typed text around them. */
    private fun document(text: Spanned): InputContextEditorDocument {
        val parts = ArrayList<InputContextEditorPart>()
        var position = 0
        fun addText(end: Int) {
            text.substring(position, end).takeIf { it.isNotBlank() }?.let { parts += InputContextEditorPart.Text(it.trim()) }
        }
        // Spans are walked in text order; the text before each becomes a trimmed Text part,
        // skipped when blank. Example: "fix ", a chip, " now" gives Text(fix), Reference,
        // Text(now).
        text.getSpans(0, text.length, InputContextTagSpan::class.java).sortedBy(text::getSpanStart).forEach { span ->
            addText(text.getSpanStart(span))
            parts += InputContextEditorPart.Reference(span.selection)
            position = text.getSpanEnd(span)
        }
        // Covers the text after the last chip, or the whole text when there are no chips.
        addText(text.length)
        return InputContextEditorDocument(parts)
    }

    /**
     * What Send carries. With no pick and no upload the text goes as one text part, as it always
     * did; otherwise the composer writes the picks with their ids, then the uploaded images and files,
     * whose ids also go as the message's attachments.
     */
    fun payload(): ConversationInputFragment.InputPayload {
        val text = input.text
        // The fallback payload: the trimmed text as a single text part serialized with Gson, with
        // no extra ids.
        val plain = ConversationInputFragment.InputPayload(Gson().toJson(listOf(MessagePart(type = "text", text = text.toString().trim()))), emptyList())
        val document = document(text)
        val references = document.parts.filterIsInstance<InputContextEditorPart.Reference>().map { it.selection }
        // Only finished uploads with a remote URI count; uploads still running or failed stay out
        // of the message.
        val uploaded = drafts.values.filter { it.state == AttachmentState.Ready && !it.remoteUri.isNullOrEmpty() }
        if (references.isEmpty() && uploaded.isEmpty()) return plain
        val sessionId = chat.viewModel.conversation.value?.cliConversationId
        // Split by mime type: image/ types go as images, all others as files.
        val (images, files) = uploaded.partition { it.mimeType.startsWith("image/") }
        val composed = InputContextSendComposer(InputContextData.createProjectFilesCodec()).compose(
            document,
            images.map { InputContextUploadedImage(it.remoteUri!!, sessionId) },
            files.map { InputContextUploadedAttachment(it.remoteUri!!, it.fileName, it.fileSize, sessionId) },
        )
        // Any composer result other than Ready falls back to the plain payload.
        val query = (composed as? ComposeInputQueryResult.Ready)?.encoded ?: return plain
        // Besides the query, the payload carries the plugin picks' ids and every upload's remote
        // URI.
        return ConversationInputFragment.InputPayload(
            query,
            references.filter { it.source == ContextSource.PLUGINS }.map { it.id },
            uploaded.map { it.remoteUri!! },
        )
    }

    /** After a send the uploads are done with. */
    fun clearAttachments() {
        // Each draft is removed from the coordinator by id, then forgotten here, and the row is
        // redrawn empty.
        drafts.keys.toList().forEach(coordinator::remove)
        drafts.clear()
        renderAttachments()
    }

    private fun launchCamera() {
        // With the permission already granted the camera opens at once; otherwise it opens only if
        // the request is granted.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun openCamera() {
        val context = fragment.requireContext()
        // Each shot gets a new timestamped file in the cache's camera folder, which is created if
        // it is missing.
        val photo = File(File(context.cacheDir, "camera").apply { mkdirs() }, "conversation_${System.currentTimeMillis()}.jpg")
        // If FileProvider rejects the file, the camera is not opened.
        val uri = runCatching { FileProvider.getUriForFile(context, "${context.packageName}.uri.key", photo) }.getOrNull() ?: return
        pendingCameraUri = uri
        takePictureLauncher.launch(uri)
    }

    private fun addPickedUri(uri: Uri, name: String?, mimeType: String?, size: Long?) {
        val resolver = fragment.requireContext().contentResolver
        val queried = runCatching {
            // Name and size come from the first row; a failed or empty query just leaves the
            // fallbacks.
            resolver.query(uri, arrayOf("_display_name", "_size"), null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) null else cursor.getString(0) to cursor.getLong(1)
            }
        }.getOrNull()
        // Caller values win, then the query's, then the URI's last segment, attachment, a generic
        // binary type and a size of 0; the upload mode follows the current runtime.
        coordinator.addAsync(
            AttachmentCandidate(
                id = UUID.randomUUID().toString(),
                fileName = name ?: queried?.first ?: uri.lastPathSegment ?: "attachment",
                mimeType = mimeType ?: resolver.getType(uri) ?: "application/octet-stream",
                fileSize = size ?: queried?.second ?: 0L,
                localUri = uri.toString(),
            ),
            if (runtime == ContextRuntime.CODE) AttachmentMode.Code else AttachmentMode.Work,
        )
    }

    private fun onAttachmentUpdate(draft: AttachmentDraft) {
        // Replacing an existing key keeps its first position in the LinkedHashMap, so chips do not
        // move as uploads progress.
        drafts[draft.id] = draft
        renderAttachments()
    }

    /** One chip per upload above the text; an image's chip opens its preview. */
    private fun renderAttachments() {
        // The whole row is rebuilt on every update.
        attachmentRow.removeAllViews()
        attachmentRow.visibility = if (drafts.isEmpty()) View.GONE else View.VISIBLE
        drafts.values.forEach { draft ->
            val chip = TextView(fragment.requireContext()).apply {
                text = draft.fileName
                // Padding is given in raw pixels.
                setPadding(16, 8, 16, 8)
                // A chip stays half transparent until its upload is ready.
                alpha = if (draft.state == AttachmentState.Ready) 1f else 0.5f
            }
            if (draft.mimeType.startsWith("image/")) {
                // Only images get a click action, which opens the coordinator's preview.
                chip.setOnClickListener { coordinator.openImagePreview(it.context, draft.id) }
            }
            attachmentRow.addView(chip)
        }
    }
}
