/*
 * Holds the state for a form that creates or edits an automation task, seeded once from an
 * AutomationTemplate. The prompt, model and repository mutators first update a private draft
 * (composer, per-mode model settings, or code selection) and then copy the derived fields into a
 * single MutableStateFlow. The schedule mutators change the state directly and rebuild the cron
 * through withBuiltCron. submit snapshots the state, runs one repository create or update on the
 * injected dispatcher, then writes back the outcome and reports success to the tracker. The UI
 * clears that outcome with consumeSubmissionResult.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bytedance.trae.kmp.home.automation.data.AutomationCreateRequest
import com.bytedance.trae.kmp.home.automation.data.AutomationCronParser
import com.bytedance.trae.kmp.home.automation.data.AutomationCronSchedule
import com.bytedance.trae.kmp.home.automation.data.AutomationCustomModel
import com.bytedance.trae.kmp.home.automation.data.AutomationInputPart
import com.bytedance.trae.kmp.home.automation.data.AutomationInputSelection
import com.bytedance.trae.kmp.home.automation.data.AutomationMutationResult
import com.bytedance.trae.kmp.home.automation.data.AutomationPromptDocument
import com.bytedance.trae.kmp.home.automation.data.AutomationRepository
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode
import com.bytedance.trae.kmp.home.automation.data.AutomationTemplate
import com.bytedance.trae.kmp.home.automation.data.AutomationUpdateRequest
import com.bytedance.trae.kmp.home.automation.tracking.AutomationCreateSource
import com.bytedance.trae.kmp.home.automation.tracking.AutomationFormPageType
import com.bytedance.trae.kmp.home.automation.tracking.AutomationTracker

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder for the automation create/edit form.
 *
 * The form is populated from the supplied [template]. New tasks are always created in code mode.
 *
 * @property originalPromptTemplate Existing mentionable prompt template preserved during edits.
 * @property tracker Boundary wrapper for create telemetry.
 */
internal class AutomationFormViewModel(
    template: AutomationTemplate,
    private val repository: AutomationRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val editingTaskId: String? = null,
    trackingSource: AutomationCreateSource? = null,
    private val originalPromptTemplate: String = "",
    private val initializeBlankCronAsDaily: Boolean = false,
    private val tracker: AutomationTracker = AutomationTracker(),
) : ViewModel() {
  /**
   * Prompt text plus its parsed document. promptTouched stays true once any edit has changed the
   * text or the visible parts.
   */
  private data class ComposerDraft(
    val prompt: String = "",
    val document: AutomationPromptDocument = AutomationPromptDocument.fromText(""),
    val promptTouched: Boolean = false,
  )

  /**
   * The model choice for one task mode, stored in modeSettingsDrafts so each mode keeps its own
   * selection.
   */
  private data class ModeSettingsDraft(
    val modelName: String? = null,
    val modelDisplayName: String? = null,
    val customModel: AutomationCustomModel? = null,
    val modelTouched: Boolean = false,
  )

  /**
   * The repository and ref selection. repositoryTouched makes an edit submission send repoUrl and
   * ref.
   */
  private data class CodeSelectionDraft(
    val repoUrl: String? = null,
    val repositoryDisplayName: String? = null,
    val ref: String? = null,
    val repositoryTouched: Boolean = false,
  )

  /**
   * Parsed once. The schedule subtype seeds the repeat type, weekly days, monthly day and interval
   * fields of the initial state.
   */
  private val initialSchedule = AutomationCronParser.parse(template.cron)
  private val initialTime = AutomationFormTime.fromSchedule(initialSchedule)
  /**
   * When a blank cron must start as daily, a daily expression is built from the parsed time. For
   * example, hour 9 and minute 30 give "30 9 * * *".
   */
  private val initialCron =
    if (initializeBlankCronAsDaily && template.cron.isBlank()) {
      "${initialTime.minute} ${initialTime.hour} * * *"
    } else {
      template.cron
    }
  /**
   * Kept consistent with the synthesized daily cron so that the repeat selection matches the cron
   * in state.
   */
  private val initialRepeatType =
    if (initializeBlankCronAsDaily && template.cron.isBlank()) {
      AutomationRepeatType.Daily
    } else {
      initialSchedule.toRepeatType()
    }
  /**
   * New tasks are forced to Code whatever template.mode says. Edits keep the template's mode.
   */
  private val initialMode =
    if (editingTaskId == null) AutomationTaskMode.Code else template.mode
  /**
   * With an original prompt template, the document is parsed from it together with the plain
   * prompt so its parts are restored. Otherwise the document is built from plain text.
   */
  private var composerDraft =
    ComposerDraft(
      prompt = template.prompt,
      document =
        if (originalPromptTemplate.isBlank()) {
          AutomationPromptDocument.fromText(template.prompt)
        } else {
          AutomationPromptDocument.parse(originalPromptTemplate, template.prompt)
        },
    )
  /**
   * Both modes start with empty drafts. The entry for initialMode is then overwritten with the
   * template's model, so only that mode begins with a selection.
   */
  private val modeSettingsDrafts =
    mutableMapOf(
      AutomationTaskMode.Work to ModeSettingsDraft(),
      AutomationTaskMode.Code to ModeSettingsDraft(),
    ).apply {
      put(
        initialMode,
        ModeSettingsDraft(
          modelName = template.modelName,
          modelDisplayName = template.customModel?.displayModelName,
          customModel = template.customModel,
        ),
      )
    }
  /**
   * The display name is derived from the URL: trim, drop trailing slashes, drop ".git", keep the
   * last path segment. For example "org/app.git/" becomes "org/app.git", then "org/app", then
   * "app". A blank result becomes null.
   */
  private var codeSelectionDraft =
    CodeSelectionDraft(
      repoUrl = template.repoUrl,
      repositoryDisplayName =
        template.repoUrl
          ?.trim()
          ?.trimEnd('/')
          ?.removeSuffix(".git")
          ?.substringAfterLast('/')
          ?.ifBlank { null },
      ref = template.ref,
    )

  /**
   * Defaults apply when the parsed schedule is of another kind: weekly days {0}, also used when
   * the weekday list is empty, monthly day 1, every 60 minutes, every 1 hour, every 1 day. All
   * touched flags start false.
   */
  private val _state =
    MutableStateFlow(
      AutomationFormState(
        trackingTaskId = editingTaskId,
        trackingSource = trackingSource,
        name = template.name,
        prompt = template.prompt,
        mode = initialMode,
        cron = initialCron,
        timeHour = initialTime.hour,
        timeMinute = initialTime.minute,
        isTimePickerExpanded = false,
        repeatType = initialRepeatType,
        isRepeatMenuExpanded = false,
        weeklyDays = (initialSchedule as? AutomationCronSchedule.Weekly)?.weekdayIndices?.toSet()
          ?.ifEmpty { null } ?: setOf(0),
        monthlyDay = (initialSchedule as? AutomationCronSchedule.Monthly)?.day ?: 1,
        intervalUnit = initialSchedule.toIntervalUnit(),
        intervalMinutes = (initialSchedule as? AutomationCronSchedule.EveryMinutes)?.interval ?: 60L,
        intervalHours = (initialSchedule as? AutomationCronSchedule.EveryHours)?.interval ?: 1L,
        intervalDays = (initialSchedule as? AutomationCronSchedule.EveryDays)?.interval ?: 1L,
        isIntervalPickerExpanded = false,
        modelName = template.modelName,
        modelDisplayName = modeSettingsDrafts.getValue(initialMode).modelDisplayName,
        customModel = modeSettingsDrafts.getValue(initialMode).customModel,
        repoUrl = template.repoUrl,
        repositoryDisplayName = codeSelectionDraft.repositoryDisplayName,
        ref = template.ref,
        isSubmitting = false,
        submissionResult = null,
        isEditing = editingTaskId != null,
        nameTouched = false,
        promptTouched = false,
        scheduleTouched = false,
        modelTouched = false,
        repositoryTouched = false,
        originalSchedule = initialSchedule,
        inputParts = composerDraft.document.visibleParts,
        editorContent = composerDraft.document.editorContent,
        editorPartOffsets = composerDraft.document.editorPartOffsets,
        editorSelectionOffset = null,
        promptTemplate = composerDraft.document.serialize(),
      ),
    )
  /**
   * Read-only view. Every change goes through the methods below.
   */
  val state: StateFlow<AutomationFormState> = _state

  /** Processes a semantic form action without exposing mutable state to callers. */
  fun onAction(action: AutomationFormAction) {
    // Routes each action to its method. appendInputSelection, replaceInputPart,
    // incrementIntervalValue, consumeSubmissionResult and submit are called directly rather than
    // through actions.
    when (action) {
      is AutomationFormAction.UpdateName -> updateName(action.value)
      is AutomationFormAction.UpdatePrompt -> updatePrompt(action.value)
      is AutomationFormAction.UpdatePromptSelection -> updatePromptSelection(action.offset)
      is AutomationFormAction.UpdateRepository ->
        updateRepository(action.repoUrl, action.displayName)
      is AutomationFormAction.UpdateBranch -> updateBranch(action.value)
      is AutomationFormAction.UpdateModel -> updateModel(action.value)
      is AutomationFormAction.ResolveModelDisplayName ->
        resolveModelDisplayName(action.modelName, action.displayName)
      is AutomationFormAction.RemoveInputPart -> removeInputPart(action.id)
      AutomationFormAction.ToggleTimePicker -> toggleTimePicker()
      AutomationFormAction.ToggleRepeatMenu -> toggleRepeatMenu()
      AutomationFormAction.DismissRepeatMenu -> dismissRepeatMenu()
      is AutomationFormAction.UpdateRepeatType -> updateRepeatType(action.value)
      is AutomationFormAction.ToggleWeekday -> toggleWeekday(action.index)
      is AutomationFormAction.UpdateMonthlyDay -> updateMonthlyDay(action.day)
      AutomationFormAction.ToggleIntervalPicker -> toggleIntervalPicker()
      is AutomationFormAction.UpdateIntervalUnit -> updateIntervalUnit(action.value)
      is AutomationFormAction.UpdateIntervalValue -> updateIntervalValue(action.value)
      is AutomationFormAction.UpdateTime -> updateTime(action.hour, action.minute)
    }
  }

  fun updateName(value: String) =
    _state.update {
      // nameTouched is sticky. Typing a different name and then reverting it still leaves the name
      // marked as changed for submission.
      it.copy(name = value, nameTouched = it.nameTouched || value != it.name)
    }
  fun updatePrompt(value: String) {
    // The document is rebuilt from the raw editor content, and its text becomes the plain prompt.
    val document = composerDraft.document.updateEditorContent(value)
    // Compares against the previous draft, so removing a part without changing any text still
    // counts as a prompt change.
    composerDraft = composerDraft.copy(
      prompt = document.text,
      document = document,
      promptTouched = composerDraft.promptTouched ||
        document.text != composerDraft.prompt ||
        document.visibleParts != composerDraft.document.visibleParts,
    )
    // State mirrors the draft. promptTemplate is re-serialized on every edit so it matches the
    // editor content.
    _state.update {
      it.copy(
        prompt = composerDraft.prompt,
        promptTouched = composerDraft.promptTouched,
        inputParts = composerDraft.document.visibleParts,
        editorContent = composerDraft.document.editorContent,
        editorPartOffsets = composerDraft.document.editorPartOffsets,
        promptTemplate = composerDraft.document.serialize(),
      )
    }
  }

  fun updatePromptSelection(offset: Int) {
    // Clamps the offset to the content length. For example, offset 50 in content of length 12
    // becomes 12, and -3 becomes 0. The state is written only when the offset actually changes.
    val safeOffset = offset.coerceIn(0, _state.value.editorContent.length)
    if (_state.value.editorSelectionOffset != safeOffset) {
      _state.update { it.copy(editorSelectionOffset = safeOffset) }
    }
  }

  fun appendInputSelection(
    selection: AutomationInputSelection,
    editorOffset: Int? = null,
  ) {
    val part = AutomationInputPart.fromSelection(selection)
    val currentState = _state.value
    // A part whose id is already visible is replaced in place rather than added a second time.
    val isUpdate = composerDraft.document.visibleParts.any { it.id == part.id }
    val documentUpdate = when {
      isUpdate -> composerDraft.document.replace(part)
      // Inline parts, those without an attachment status, are inserted at the given editor offset.
      // Attachments, and parts with no offset, are appended.
      part.attachmentStatus == null && editorOffset != null -> {
        composerDraft.document.insertEditorPart(part, editorOffset)
      }
      else -> composerDraft.document.append(part)
    }
    composerDraft = composerDraft.copy(
      document = documentUpdate,
      promptTouched = true,
    )
    _state.update {
      it.copy(
        inputParts = composerDraft.document.visibleParts,
        editorContent = composerDraft.document.editorContent,
        editorPartOffsets = composerDraft.document.editorPartOffsets,
        editorSelectionOffset = when {
          // Adding an attachment leaves the caret where it was. If the inline part has no editor
          // offset, the caret becomes null.
          part.attachmentStatus != null -> currentState.editorSelectionOffset
          // Place the caret right after the inserted part.
          else -> composerDraft.document.editorPartOffsets[part.id]?.plus(1)
        },
        editorSelectionRevision =
          if (part.attachmentStatus == null && editorOffset != null) {
            // The revision is bumped only for an inline insertion at an offset. All other paths
            // keep the previous revision.
            currentState.editorSelectionRevision + 1
          } else {
            currentState.editorSelectionRevision
          },
        promptTemplate = composerDraft.document.serialize(),
        promptTouched = true,
      )
    }
  }

  /**
   * Marks the prompt touched unconditionally, even when no part with this id exists.
   */
  fun removeInputPart(id: String) {
    composerDraft = composerDraft.copy(
      document = composerDraft.document.remove(id),
      promptTouched = true,
    )
    _state.update {
      it.copy(
        promptTouched = true,
        inputParts = composerDraft.document.visibleParts,
        editorContent = composerDraft.document.editorContent,
        editorPartOffsets = composerDraft.document.editorPartOffsets,
        promptTemplate = composerDraft.document.serialize(),
      )
    }
  }

  /**
   * Same flow as removeInputPart, but swaps in the part with the matching id.
   */
  fun replaceInputPart(part: AutomationInputPart) {
    composerDraft = composerDraft.copy(
      document = composerDraft.document.replace(part),
      promptTouched = true,
    )
    _state.update {
      it.copy(
        promptTouched = true,
        inputParts = composerDraft.document.visibleParts,
        editorContent = composerDraft.document.editorContent,
        editorPartOffsets = composerDraft.document.editorPartOffsets,
        promptTemplate = composerDraft.document.serialize(),
      )
    }
  }

  fun updateRepository(repoUrl: String, displayName: String) {
    // The repository cannot change while editing, and applies only in Code mode. A new repository
    // resets ref to null so that a branch from the previous repository is not kept.
    if (_state.value.isEditing) return
    if (_state.value.mode != AutomationTaskMode.Code) return
    codeSelectionDraft = codeSelectionDraft.copy(
      repoUrl = repoUrl,
      repositoryDisplayName = displayName,
      ref = null,
      repositoryTouched = true,
    )
    _state.update { state ->
      state.copy(
        repoUrl = repoUrl,
        repositoryDisplayName = displayName,
        ref = null,
        repositoryTouched = true,
      )
    }
  }

  fun updateBranch(value: String) {
    if (_state.value.isEditing) return
    // A branch can be set only after a non-blank repository URL has been chosen.
    if (_state.value.mode != AutomationTaskMode.Code || _state.value.repoUrl.isNullOrBlank()) return
    codeSelectionDraft = codeSelectionDraft.copy(ref = value, repositoryTouched = true)
    _state.update { it.copy(ref = value, repositoryTouched = true) }
  }
  fun updateModel(selection: AutomationModelSelection) {
    // Any selection other than Custom clears customModel.
    val nextModel = selection as? AutomationModelSelection.Custom
    val modelDraft = modeSettingsDrafts.getValue(_state.value.mode).copy(
      modelName = selection.modelName,
      modelDisplayName = selection.displayName,
      customModel = nextModel?.customModel,
      modelTouched = true,
    )
    // Saved under the current mode's draft, leaving the other mode's selection unchanged.
    modeSettingsDrafts[_state.value.mode] = modelDraft
    _state.update {
      it.copy(
        modelName = selection.modelName,
        modelDisplayName = selection.displayName,
        customModel = nextModel?.customModel,
        modelTouched = true,
      )
    }
  }
  fun resolveModelDisplayName(modelName: String, displayName: String) {
    // A blank display name is ignored. The name is applied only if the model is still the one
    // being resolved and has no display name yet. This drops late results for an earlier model and
    // never overwrites an existing name. modelTouched is left unchanged.
    val resolvedDisplayName = displayName.takeIf { it.isNotBlank() } ?: return
    val state = _state.value
    if (state.modelName != modelName || !state.modelDisplayName.isNullOrBlank()) return
    modeSettingsDrafts[state.mode] = modeSettingsDrafts.getValue(state.mode)
      .copy(modelDisplayName = resolvedDisplayName)
    _state.update { it.copy(modelDisplayName = resolvedDisplayName) }
  }

  /**
   * The three pickers are mutually exclusive: toggling one closes the other two.
   */
  fun toggleTimePicker() = _state.update {
    it.copy(
      isTimePickerExpanded = !it.isTimePickerExpanded,
      isRepeatMenuExpanded = false,
      isIntervalPickerExpanded = false,
    )
  }

  fun toggleRepeatMenu() = _state.update {
    it.copy(
      isRepeatMenuExpanded = !it.isRepeatMenuExpanded,
      isTimePickerExpanded = false,
      isIntervalPickerExpanded = false,
    )
  }

  fun dismissRepeatMenu() = _state.update { it.copy(isRepeatMenuExpanded = false) }

  /**
   * Picking a repeat type closes every picker and rebuilds the cron for the new type.
   */
  fun updateRepeatType(value: AutomationRepeatType) = _state.update {
    it.copy(
      repeatType = value,
      isTimePickerExpanded = false,
      isRepeatMenuExpanded = false,
      isIntervalPickerExpanded = false,
      scheduleTouched = it.scheduleTouched || value != it.repeatType,
    ).withBuiltCron()
  }

  fun toggleWeekday(index: Int) {
    val current = _state.value.weeklyDays
    // The last remaining weekday cannot be removed. For example, toggling 0 on {0} keeps {0},
    // toggling 0 on {0, 2} gives {2}, and toggling 3 on {0} gives {0, 3}.
    val next = if (index in current) {
      if (current.size == 1) current else current - index
    } else {
      current + index
    }
    _state.update {
      it.copy(weeklyDays = next, scheduleTouched = it.scheduleTouched || next != current).withBuiltCron()
    }
  }

  fun updateMonthlyDay(day: Int) {
    val current = _state.value
    // Clamped to 1..31. For example, 0 becomes 1 and 40 becomes 31.
    val next = day.coerceIn(1, 31)
    _state.update {
      it.copy(
        monthlyDay = next,
        scheduleTouched = it.scheduleTouched || next != current.monthlyDay,
      ).withBuiltCron()
    }
  }

  fun toggleIntervalPicker() = _state.update {
    it.copy(
      isIntervalPickerExpanded = !it.isIntervalPickerExpanded,
      isTimePickerExpanded = false,
      isRepeatMenuExpanded = false,
    )
  }

  /**
   * Switching the unit keeps each unit's stored value, and the cron is rebuilt from the newly
   * active one.
   */
  fun updateIntervalUnit(value: AutomationIntervalUnit) = _state.update {
    it.copy(
      intervalUnit = value,
      scheduleTouched = it.scheduleTouched || value != it.intervalUnit,
    ).withBuiltCron()
  }

  fun incrementIntervalValue() {
    // Routed through updateIntervalValue so that the per-unit minimum still applies.
    updateIntervalValue(_state.value.intervalValue.safeIncrement())
  }

  fun updateIntervalValue(value: Long) {
    val current = _state.value
    // The minimum is 60 for minutes and 1 for hours and days. For example, 15 minutes becomes 60
    // and 0 hours becomes 1.
    val next = value.coerceAtLeast(if (current.intervalUnit == AutomationIntervalUnit.Minutes) 60L else 1L)
    // Only the active unit's field is written. The touched check compares against the value before
    // the copy.
    _state.update { state ->
      when (state.intervalUnit) {
        AutomationIntervalUnit.Minutes -> state.copy(intervalMinutes = next)
        AutomationIntervalUnit.Hours -> state.copy(intervalHours = next)
        AutomationIntervalUnit.Days -> state.copy(intervalDays = next)
      }.copy(scheduleTouched = state.scheduleTouched || next != state.intervalValue).withBuiltCron()
    }
  }

  fun updateTime(
    hour: Int = _state.value.timeHour,
    minute: Int = _state.value.timeMinute,
  ) {
    val current = _state.value
    // Wrap out-of-range values around the clock instead of clamping them.
    val nextHour = hour.mod(24)
    // mod always gives a non-negative result: hour -1 becomes 23 and 25 becomes 1. Minute 75
    // becomes 15 without carrying an hour.
    val nextMinute = minute.mod(60)
    _state.update {
      it.copy(
        timeHour = nextHour,
        timeMinute = nextMinute,
        scheduleTouched = it.scheduleTouched ||
          nextHour != current.timeHour || nextMinute != current.timeMinute,
      ).withBuiltCron()
    }
  }

  /**
   * Clears the outcome after it has been handled, so it is not shown again.
   */
  fun consumeSubmissionResult() = _state.update { it.copy(submissionResult = null) }

  /**
   * Submits either a create or an update request when the form can be submitted.
   *
   * @sideeffects Sets submitting state, clears stale result, invokes one repository mutation, and emits [state].
   */
  fun submit() {
    // The request is built from this snapshot, so edits made while the request runs are not sent.
    val snapshot = _state.value
    if (!snapshot.canSubmit) return
    // isSubmitting is set synchronously before the coroutine starts.
    _state.value =
      snapshot.copy(
        isSubmitting = true,
        submissionResult = null,
      )
    viewModelScope.launch(dispatcher) {
      val result =
        if (editingTaskId != null) {
          // Name, prompt, cron, repository and promptTemplate are sent only when their touched
          // flag is set, and null otherwise. The model fields are always sent along with
          // modelTouched. originalPromptTemplate is always sent as given at construction.
          repository.update(
            editingTaskId,
            AutomationUpdateRequest(
              name = snapshot.name.takeIf { snapshot.nameTouched },
              prompt = snapshot.prompt.takeIf { snapshot.promptTouched },
              cron = snapshot.cron.takeIf { snapshot.scheduleTouched },
              repoUrl = snapshot.repoUrl.takeIf { snapshot.repositoryTouched },
              ref = snapshot.ref.takeIf { snapshot.repositoryTouched },
              modelName = snapshot.modelName,
              customModel = snapshot.customModel,
              modelTouched = snapshot.modelTouched,
              originalPromptTemplate = originalPromptTemplate,
              promptTemplate = snapshot.promptTemplate.takeIf { snapshot.promptTouched },
            ),
          )
        } else {
          // Create sends every field and always uses Code mode.
          repository.create(
            AutomationCreateRequest(
              name = snapshot.name,
              prompt = snapshot.prompt,
              mode = AutomationTaskMode.Code,
              cron = snapshot.cron,
              modelName = snapshot.modelName,
              customModel = snapshot.customModel,
              repoUrl = snapshot.repoUrl,
              ref = snapshot.ref,
              promptTemplate = snapshot.promptTemplate,
            ),
          )
        }
      // Re-reads the current state so that edits made during the request survive. Only
      // isSubmitting and submissionResult are overwritten.
      val latest = _state.value
      _state.value =
        latest.copy(
          isSubmitting = false,
          submissionResult =
            when (result) {
              is AutomationMutationResult.Failure -> AutomationFormSubmissionResult.Failed
              is AutomationMutationResult.Success -> {
                // Both branches report through trackCreateSuccess and differ only in page type.
                // Failures are not tracked.
                if (editingTaskId == null) {
                  tracker.trackCreateSuccess(
                    result.task,
                    AutomationFormPageType.Create,
                    snapshot.trackingSource,
                  )
                } else {
                  tracker.trackCreateSuccess(
                    result.task,
                    AutomationFormPageType.Edit,
                    snapshot.trackingSource,
                  )
                }
                AutomationFormSubmissionResult.Succeeded(result.task)
              }
            },
        )
    }
  }

}
