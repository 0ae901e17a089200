/*
 * Renders the prompt section of the automation form by turning AutomationFormState into a
 * TraeAutomationComposerState and passing it to TraeAutomationComposer. Data flows one way: state
 * is read again on each recomposition. Edits to the prompt text and caret offset come back only as
 * AutomationFormAction values through onAction. Add, model, repository, branch, tag removal and
 * attachment retry events go straight to the matching constructor callbacks. The composer's
 * reported bounds are written into promptInputBounds, a MutableState the caller owns.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_auto_model
import com.bytedance.trae.home.generated.resources.cmp_automation_branch
import com.bytedance.trae.home.generated.resources.cmp_automation_cloud
import com.bytedance.trae.home.generated.resources.cmp_automation_form_prompt
import com.bytedance.trae.home.generated.resources.cmp_automation_form_prompt_hint
import com.bytedance.trae.home.generated.resources.cmp_automation_repository
import com.bytedance.trae.kmp.home.automation.data.AutomationInputPartKind
import com.bytedance.trae.kmp.home.automation.data.AutomationLarkContactResourceType
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode
import com.bytedance.trae.kmp.home.automation.data.resolveAutomationModelDisplayName
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.ui.components.TraeAutomationComposer
import com.bytedance.trae.kmp.ui.components.TraeAutomationComposerMode
import com.bytedance.trae.kmp.ui.components.TraeAutomationComposerState
import com.bytedance.trae.kmp.ui.components.TraeAutomationComposerTag
import com.bytedance.trae.kmp.ui.components.TraeAutomationComposerTagKind
import com.bytedance.trae.kmp.ui.resources.kmpStringResource

/**
 * Keeps no state of its own beyond the promptInputBounds handle. The bounds lambda is remembered
 * without keys, so the caller must pass the same MutableState across recompositions, or later
 * bounds keep going to the first one.
 */
internal class AutomationFormPromptItem(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
    private val onAdd: (Int) -> Unit,
    private val onModel: () -> Unit,
    private val onRepository: () -> Unit,
    private val onBranch: () -> Unit,
    private val onRemoveInputPart: (String) -> Unit,
    private val onRetryAttachment: (String) -> Unit,
    private val promptInputBounds: MutableState<Rect?>,
) {
    /**
     * Being an extension on LazyItemScope, this can only be called from inside a lazy list item's
     * content.
     */
    @Composable
    fun LazyItemScope.Content() {
        FormSection(title = kmpStringResource(Res.string.cmp_automation_form_prompt)) {
            // Repository and branch labels fall back to the localized defaults only when the value
            // is null, while hasRepository and hasRef also treat blank as absent. So a repository
            // name of "" shows an empty label with hasRepository false. The composer's enabled
            // flag is the inverse of isEditing, and canSend is the inverse of isSubmitting.
            TraeAutomationComposer(
                state =
                    TraeAutomationComposerState(
                        content = state.editorContent,
                        placeholder = kmpStringResource(Res.string.cmp_automation_form_prompt_hint),
                        mode =
                            if (state.mode == AutomationTaskMode.Code) {
                                TraeAutomationComposerMode.Code
                            } else {
                                // Every task mode other than Code maps to the Work composer mode.
                                TraeAutomationComposerMode.Work
                            },
                        modelName =
                            resolveAutomationModelDisplayName(
                                modelName = state.modelName,
                                modelDisplayName = state.modelDisplayName,
                                autoModelLabel = kmpStringResource(Res.string.cmp_automation_auto_model),
                            ),
                        cloudLabel = kmpStringResource(Res.string.cmp_automation_cloud),
                        repositoryLabel =
                            state.repositoryDisplayName
                                ?: kmpStringResource(Res.string.cmp_automation_repository),
                        branchLabel = state.ref ?: kmpStringResource(Res.string.cmp_automation_branch),
                        hasRepository =
                            !state.repositoryDisplayName.isNullOrBlank(),
                        hasRef =
                            !state.ref.isNullOrBlank(),
                        enabled = !state.isEditing,
                        canSend = !state.isSubmitting,
                        selectionOffset = state.editorSelectionOffset,
                        selectionRevision = state.editorSelectionRevision,
                        tags =
                            state.inputParts.filter { part -> part.attachmentStatus == null }.map { part ->
                                TraeAutomationComposerTag(
                                    id = part.id,
                                    label = part.displayName,
                                    kind =
                                        when (part.kind) {
                                            // Only input parts whose attachmentStatus is null
                                            // become inline tags. Each such part's id must be a
                                            // key in editorPartOffsets, because getValue throws on
                                            // a missing key, and the stored offset is narrowed
                                            // with toInt. Skill and Plugin keep tag kinds of the
                                            // same name.
                                            AutomationInputPartKind.Skill -> TraeAutomationComposerTagKind.Skill
                                            AutomationInputPartKind.Plugin -> TraeAutomationComposerTagKind.Plugin
                                            AutomationInputPartKind.LarkDoc -> TraeAutomationComposerTagKind.Document
                                            // A LarkContact tag depends on its resource type: a
                                            // group chat gets the group kind, while a user or an
                                            // unset type falls back to the person kind.
                                            AutomationInputPartKind.LarkContact -> when (part.larkContactResourceType) {
                                                AutomationLarkContactResourceType.Chat -> TraeAutomationComposerTagKind.LarkContactGroup
                                                AutomationLarkContactResourceType.User,
                                                null,
                                                -> TraeAutomationComposerTagKind.LarkContactPerson
                                            }
                                            // Attachment and Image parts reach this branch only
                                            // when their attachmentStatus is null, and they share
                                            // the Document kind with LarkDoc.
                                            AutomationInputPartKind.Attachment,
                                            AutomationInputPartKind.Image,
                                            -> TraeAutomationComposerTagKind.Document
                                        },
                                    iconUrl = part.iconUrl,
                                    offset = state.editorPartOffsets.getValue(part.id).toInt(),
                                )
                            },
                        attachments =
                            state.inputParts.mapNotNull { part ->
                                part.toComposerAttachment()
                            },
                    ),
                onContentChange = remember(onAction) {
                    { value ->
                        onAction(AutomationFormAction.UpdatePrompt(value))
                    }
                },
                onSelectionChange = remember(onAction) {
                    { offset ->
                        onAction(AutomationFormAction.UpdatePromptSelection(offset))
                    }
                },
                onAdd = onAdd,
                onModel = onModel,
                onRepository = onRepository,
                onBranch = onBranch,
                onRemoveTag = onRemoveInputPart,
                onRetryAttachment = onRetryAttachment,
                onBoundsChanged = remember {
                    { bounds ->
                        promptInputBounds.value = bounds
                    }
                },
            )
        }
    }
}
