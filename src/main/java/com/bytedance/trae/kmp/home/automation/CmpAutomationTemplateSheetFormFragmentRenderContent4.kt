/*
 * Renders AutomationFormScreen from the form state and wires each screen callback to one of three
 * targets: the form view model, the fragment's pickers, or its attachment coordinator. Each
 * callback is built inside remember, keyed on the object it captures, so it keeps its identity
 * across recompositions and is rebuilt only when that object changes. Reading stateDelegate.value
 * inside invoke makes the composable recompose whenever the form state changes.
 */
package com.bytedance.trae.kmp.home.automation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope

import com.bytedance.trae.conversation.attachment.ConversationAttachmentCoordinator
import com.bytedance.trae.conversation.attachment.openImagePreview
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode
import com.bytedance.trae.kmp.home.automation.ui.AutomationFormScreen
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormViewModel

import kotlinx.coroutines.launch

internal class CmpAutomationTemplateSheetFormFragmentRenderContent4(
private val activeForm: AutomationFormViewModel,
private val fragment: CmpAutomationTemplateSheet.FormFragment,
private val stateDelegate: State<AutomationFormState>,
) {
@Composable
operator fun invoke() {
val state: AutomationFormState = stateDelegate.value
val onAction: (AutomationFormAction) -> Unit = remember(activeForm) { activeForm::onAction }
val onAddToChat: (Int) -> Unit = remember(fragment) { fragment::openAddToChat }
val onModelPicker: () -> Unit = remember(fragment) { fragment::openModelPicker }
// Resolution is asynchronous and runs in the view lifecycle scope, so it is cancelled when the
// view is destroyed. Completion is called only when a non-null display name comes back.
val onCreateModel: (AutomationTaskMode, String, (String) -> Unit) -> Unit = remember(fragment) {
val create: (AutomationTaskMode, String, (String) -> Unit) -> Unit = ({ mode, modelName, completion ->
fragment.viewLifecycleOwner.lifecycleScope.launch {
resolveRemoteAutomationModelDisplayName(mode, modelName)?.let(completion)
}
})
create
}
val onRepositoryPicker: () -> Unit = remember(fragment) { fragment::openRepositoryPicker }
val onBranchPicker: () -> Unit = remember(fragment) { fragment::openBranchPicker }
val onRemove: (String) -> Unit = remember(fragment, activeForm) {
// Removes the attachment from the coordinator first, then drops the input part with the same id
// from the form, so the two stay in step.
val remove: (String) -> Unit = ({ id: String ->
fragment.attachmentCoordinator.remove(id)
activeForm.removeInputPart(id)
})
remove
}
val coordinator: ConversationAttachmentCoordinator = fragment.attachmentCoordinator
val onRetry: (String) -> Unit = remember(coordinator) { coordinator::retryAsync }
AutomationFormScreen(
state = state,
onAction = onAction,
onAddToChat = onAddToChat,
onModelPicker = onModelPicker,
onCreateModel = onCreateModel,
onRepositoryPicker = onRepositoryPicker,
onBranchPicker = onBranchPicker,
onRemoveAttachment = onRemove,
onRetryAttachment = onRetry,
onPreviewImage = remember(fragment) { { id: String -> coordinator.openImagePreview(fragment.requireContext(), id) } },
)
}
}
