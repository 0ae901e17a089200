/*
 * Applies the launch intent's start extras to a conversation screen. A titled initial document is
 * inserted into the input fragment at once. A project quick-create context is resolved later
 * against a freshly refreshed device list, and only then switches the task environment.
 */
package com.bytedance.trae.conversation

import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.conversation.inputcontext.ContextSource
import com.bytedance.trae.conversation.inputcontext.InputContextSelection
import com.bytedance.trae.conversation.inputcontext.InputContextSelectionKind
import kotlinx.coroutines.launch

/**
 * What a new conversation starts with: My Space's document goes into the input as its Lark-doc
 * pick; a project group's quick create (the task list) puts its computer and folder in place of the
 * remembered one, once the resolver accepted it against the account's devices.
 */
internal fun ConversationActivity.applyStartContext() {
    // A document with a blank title is ignored. A blank id falls back to the url as the
    // selection's key.
    @Suppress("DEPRECATION")
    intent.getParcelableExtra<ConversationInitialDocument>(EXTRA_INITIAL_INPUT_DOCUMENT)?.takeIf { it.title.isNotBlank() }?.let { document ->
        inputFragment.insertSelection(
            InputContextSelection(
                InputContextSelectionKind.LARK_DOC,
                ContextSource.LARK_DOCS,
                document.id.ifBlank { document.url },
                document.title,
                url = document.url,
                contentType = document.documentType,
            ),
        )
    }
    // Without a quick-create extra the function ends here, after any document insert.
    @Suppress("DEPRECATION")
    val context = intent.getParcelableExtra<ProjectQuickCreateContext>(EXTRA_PROJECT_QUICK_CREATE_CONTEXT) ?: return
    // Runs in the activity's lifecycle scope, so the refresh and the selection are cancelled if
    // the activity is destroyed first.
    lifecycleScope.launch {
        val clis = CliListRepository.getInstance().refreshClisResult().clis
        val resolution = ProjectQuickCreateContextResolver.resolve(context, isNewConversation, clis, null)
        // Any resolution other than Accepted leaves the remembered environment as it was.
        val selection = (resolution as? ProjectQuickCreateResolution.Accepted)?.selection ?: return@launch
        viewModel.taskEnvironmentController.selectForSession(selection.initialMode, selection.selectedDevice)
    }
}

internal const val EXTRA_INITIAL_INPUT_DOCUMENT = "extra_initial_input_document"
internal const val EXTRA_PROJECT_QUICK_CREATE_CONTEXT = "extra_project_quick_create_context"
