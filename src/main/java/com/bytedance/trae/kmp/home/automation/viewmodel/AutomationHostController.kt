/*
 * Routes requests from automation screens to whatever host actions are currently installed,
 * without knowing how those actions are carried out. Each action is a private mutable lambda. A
 * public call method forwards its arguments to that lambda, and a matching setter replaces it, so
 * calls do nothing useful until a host installs handlers. Before binding and after unbind, every
 * lambda is a no-op, and those that take a completion answer it at once with false or null, so
 * callers are never left waiting. The six detail-screen actions are installed and cleared together
 * through bindDetailHandlers and unbindDetailHandlers, apart from the rest.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationInputSelection
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode
import com.bytedance.trae.kmp.home.tasks.TaskConversation

class AutomationHostController {
    private var startNewChatHandler: (String) -> Unit = {}
    /**
     * The default reports failure straight away: openConversation("x") { ok -> } receives ok =
     * false when no host is bound, so a caller's pending state is settled rather than left open.
     */
    private var openConversationHandler: (String, (Boolean) -> Unit) -> Unit = { _, callback -> callback(false) }
    private var openTemplateSheetHandler: () -> Unit = {}
    private var openTemplateFormHandler: (String, Boolean) -> Unit = { _, _ -> }
    /**
     * The repository, branch, model, model-resolve and input defaults all call back with null, so
     * every caller of these methods needs a path that treats null as nothing chosen.
     */
    private var openRepositoryHandler: (String?, (AutomationRepositorySelection?) -> Unit) -> Unit =
        { _, callback -> callback(null) }
    private var openBranchHandler: (String, String?, (String?) -> Unit) -> Unit =
        { _, _, callback -> callback(null) }
    private var openModelHandler: (AutomationTaskMode, String?, (AutomationModelSelection?) -> Unit) -> Unit =
        { _, _, callback -> callback(null) }
    private var resolveModelHandler: (AutomationTaskMode, String, (String?) -> Unit) -> Unit =
        { _, _, callback -> callback(null) }
    private var openInputHandler: (AutomationTaskMode, (AutomationInputSelection?) -> Unit) -> Unit =
        { _, callback -> callback(null) }
    private var retryAttachmentHandler: (String) -> Unit = {}
    private var removeAttachmentHandler: (String) -> Unit = {}
    private var closeAttachmentsHandler: () -> Unit = {}
    /**
     * Unlike the callback-style defaults, this one returns its answer directly, and with no host
     * bound every preview lookup yields null.
     */
    private var localAttachmentPreviewHandler: (String) -> String? = { null }
    private var openManualFormHandler: () -> Unit = {}
    private var openEditFormHandler: (String) -> Unit = {}
    /**
     * The third argument carries the chat session id when the detail is opened from a conversation
     * and null otherwise. openDetail and openDetailFromConversation both feed this one lambda, so
     * the installed handler can tell the two entry points apart only by that null.
     */
    private var openDetailHandler: (String, Int, String?) -> Unit = { _, _, _ -> }
    /**
     * Seven positional arguments, five of them Strings, must be passed in the order the installed
     * handler expects. Swapping, say, executionId and chatSessionId in openHistoryConversation
     * would still compile and would go unnoticed.
     */
    private var openHistoryConversationHandler: (String, String, String, String, String, Boolean, TaskConversation) -> Unit =
        { _, _, _, _, _, _, _ -> }
    private var activateRecoveredListHandler: () -> Unit = {}
    /**
     * Receives the current task ids and whether the first page has loaded; the default discards
     * both.
     */
    private var automationListUpdatedHandler: (List<String>, Boolean) -> Unit = { _, _ -> }
    private var runStartedHandler: (String?, String?) -> Unit = { _, _ -> }
    private var executionDeletedHandler: (String) -> Unit = {}
    private var openDetailMoreHandler: () -> Unit = {}
    private var runFromDetailHandler: () -> Unit = {}
    private var deleteFromDetailMenuHandler: () -> Unit = {}
    private var deleteFromDetailHandler: (String) -> Unit = {}
    private var showDetailLoadFailedHandler: () -> Unit = {}

    fun startNewChatWithPrefill(prompt: String) = startNewChatHandler(prompt)

    fun openConversation(id: String, completion: (Boolean) -> Unit) = openConversationHandler(id, completion)

    fun openTemplateSheet() = openTemplateSheetHandler()

    fun openTemplateForm(templateId: String, fromTemplateSheet: Boolean) =
        openTemplateFormHandler(templateId, fromTemplateSheet)

    fun openManualForm() = openManualFormHandler()

    fun openEditForm(taskId: String) = openEditFormHandler(taskId)

    fun openAutomationRepository(
        currentRepoUrl: String?,
        completion: (AutomationRepositorySelection?) -> Unit
    ) = openRepositoryHandler(currentRepoUrl, completion)

    fun openAutomationBranch(
        repoUrl: String,
        currentRef: String?,
        completion: (String?) -> Unit
    ) = openBranchHandler(repoUrl, currentRef, completion)

    fun openAutomationModel(
        mode: AutomationTaskMode,
        currentModelName: String?,
        completion: (AutomationModelSelection?) -> Unit
    ) = openModelHandler(mode, currentModelName, completion)

    fun resolveAutomationModel(
        mode: AutomationTaskMode,
        modelName: String,
        completion: (String?) -> Unit
    ) = resolveModelHandler(mode, modelName, completion)

    fun openAutomationInput(
        mode: AutomationTaskMode,
        completion: (AutomationInputSelection?) -> Unit
    ) = openInputHandler(mode, completion)

    fun retryAutomationAttachment(id: String) = retryAttachmentHandler(id)

    fun removeAutomationAttachment(id: String) = removeAttachmentHandler(id)

    fun closeAutomationAttachments() = closeAttachmentsHandler()

    /**
     * Returns null both when no host is bound and when the host has no preview for the id, so a
     * null result cannot distinguish the two cases.
     */
    fun localAutomationAttachmentPreview(id: String) = localAttachmentPreviewHandler(id)

    fun openDetail(taskId: String, taskIndex: Int) =
        openDetailHandler(taskId, taskIndex, null)

    fun openDetailFromConversation(taskId: String, taskIndex: Int, chatSessionId: String) =
        openDetailHandler(taskId, taskIndex, chatSessionId)

    fun openHistoryConversation(
        taskId: String,
        taskName: String,
        executionId: String,
        chatSessionId: String,
        executionTime: String,
        isExecutionActive: Boolean,
        conversation: TaskConversation
    ) = openHistoryConversationHandler(
        taskId,
        taskName,
        executionId,
        chatSessionId,
        executionTime,
        isExecutionActive,
        conversation
    )

    fun executionDeleted(executionId: String) = executionDeletedHandler(executionId)

    fun openDetailMore() = openDetailMoreHandler()

    fun runFromDetail() = runFromDetailHandler()

    fun deleteFromDetailMenu() = deleteFromDetailMenuHandler()

    fun deleteFromDetail(taskId: String) = deleteFromDetailHandler(taskId)

    fun showDetailLoadFailed() = showDetailLoadFailedHandler()

    fun activateRecoveredList() = activateRecoveredListHandler()

    fun notifyAutomationListUpdated(taskIds: List<String>, hasLoadedFirstPage: Boolean) =
        automationListUpdatedHandler(taskIds, hasLoadedFirstPage)

    /**
     * Both arguments are nullable and forwarded unchanged, leaving any handling of a missing
     * session id or task name to the installed handler.
     */
    fun notifyRunStarted(chatSessionId: String?, taskName: String?) = runStartedHandler(chatSessionId, taskName)

    /**
     * Each setter overwrites the previous handler with no chaining, so only the most recent host
     * receives calls; calling a setter twice keeps just the second lambda.
     */
    fun setStartNewChatHandler(handler: (String) -> Unit) {
        startNewChatHandler = handler
    }

    fun setOpenConversationHandler(handler: (String, (Boolean) -> Unit) -> Unit) {
        openConversationHandler = handler
    }

    fun setOpenTemplateSheetHandler(handler: () -> Unit) {
        openTemplateSheetHandler = handler
    }

    fun setOpenTemplateFormHandler(handler: (String, Boolean) -> Unit) {
        openTemplateFormHandler = handler
    }

    fun setOpenManualFormHandler(handler: () -> Unit) {
        openManualFormHandler = handler
    }

    fun setOpenEditFormHandler(handler: (String) -> Unit) {
        openEditFormHandler = handler
    }

    fun setOpenDetailHandler(handler: (String, Int, String?) -> Unit) {
        openDetailHandler = handler
    }

    fun setOpenHistoryConversationHandler(
        handler: (String, String, String, String, String, Boolean, TaskConversation) -> Unit
    ) {
        openHistoryConversationHandler = handler
    }

    fun setOpenAutomationRepositoryHandler(
        handler: (String?, (AutomationRepositorySelection?) -> Unit) -> Unit
    ) {
        openRepositoryHandler = handler
    }

    fun setOpenAutomationBranchHandler(handler: (String, String?, (String?) -> Unit) -> Unit) {
        openBranchHandler = handler
    }

    fun setOpenAutomationModelHandler(
        handler: (AutomationTaskMode, String?, (AutomationModelSelection?) -> Unit) -> Unit
    ) {
        openModelHandler = handler
    }

    fun setResolveAutomationModelHandler(
        handler: (AutomationTaskMode, String, (String?) -> Unit) -> Unit
    ) {
        resolveModelHandler = handler
    }

    fun setOpenAutomationInputHandler(
        handler: (AutomationTaskMode, (AutomationInputSelection?) -> Unit) -> Unit
    ) {
        openInputHandler = handler
    }

    fun setRetryAutomationAttachmentHandler(handler: (String) -> Unit) {
        retryAttachmentHandler = handler
    }

    fun setRemoveAutomationAttachmentHandler(handler: (String) -> Unit) {
        removeAttachmentHandler = handler
    }

    fun setCloseAutomationAttachmentsHandler(handler: () -> Unit) {
        closeAttachmentsHandler = handler
    }

    fun setLocalAutomationAttachmentPreviewHandler(handler: (String) -> String?) {
        localAttachmentPreviewHandler = handler
    }

    fun setActivateRecoveredListHandler(handler: () -> Unit) {
        activateRecoveredListHandler = handler
    }

    fun setAutomationListUpdatedHandler(handler: (List<String>, Boolean) -> Unit) {
        automationListUpdatedHandler = handler
    }

    fun setRunStartedHandler(handler: (String?, String?) -> Unit) {
        runStartedHandler = handler
    }

    /**
     * Installs all six detail-screen handlers in one call, so the detail group is never left
     * partly bound. executionDeleted belongs to this group and is cleared with it.
     */
    fun bindDetailHandlers(
        onMore: () -> Unit,
        onRun: () -> Unit,
        onDeleteMenu: () -> Unit,
        onDelete: (String) -> Unit,
        onExecutionDeleted: (String) -> Unit,
        onLoadFailed: () -> Unit
    ) {
        openDetailMoreHandler = onMore
        runFromDetailHandler = onRun
        deleteFromDetailMenuHandler = onDeleteMenu
        deleteFromDetailHandler = onDelete
        executionDeletedHandler = onExecutionDeleted
        showDetailLoadFailedHandler = onLoadFailed
    }

    /**
     * Resets only the detail group to plain no-ops, since none of these take a completion, and
     * leaves every other handler bound.
     */
    fun unbindDetailHandlers() {
        openDetailMoreHandler = {}
        runFromDetailHandler = {}
        deleteFromDetailMenuHandler = {}
        deleteFromDetailHandler = {}
        executionDeletedHandler = {}
        showDetailLoadFailedHandler = {}
    }

    /**
     * Restores every handler to the same default as its initializer. When adding a handler field,
     * its reset here must match its declared default, or behaviour after unbind would differ from
     * behaviour before the first bind.
     */
    fun unbind() {
        startNewChatHandler = {}
        openConversationHandler = { _, callback -> callback(false) }
        openTemplateSheetHandler = {}
        openTemplateFormHandler = { _, _ -> }
        openRepositoryHandler = { _, callback -> callback(null) }
        openBranchHandler = { _, _, callback -> callback(null) }
        openModelHandler = { _, _, callback -> callback(null) }
        resolveModelHandler = { _, _, callback -> callback(null) }
        openInputHandler = { _, callback -> callback(null) }
        retryAttachmentHandler = {}
        removeAttachmentHandler = {}
        closeAttachmentsHandler = {}
        localAttachmentPreviewHandler = { null }
        openManualFormHandler = {}
        openEditFormHandler = {}
        openDetailHandler = { _, _, _ -> }
        openHistoryConversationHandler = { _, _, _, _, _, _, _ -> }
        activateRecoveredListHandler = {}
        automationListUpdatedHandler = { _, _ -> }
        runStartedHandler = { _, _ -> }
        // Delegates the detail group to unbindDetailHandlers, so those six resets are kept in one
        // place.
        unbindDetailHandlers()
    }
}
