/*
 * Holds the immutable state of the automation create/edit form: text fields, schedule picker
 * settings, model and repository choices, editor content and per-field touched flags. Its two
 * derived properties pass the name, prompt and prompt template to AutomationFormValidator.
 * canSubmit also weighs the submitting flag and the edit-mode touched flags.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationCronSchedule
import com.bytedance.trae.kmp.home.automation.data.AutomationCustomModel
import com.bytedance.trae.kmp.home.automation.data.AutomationFormValidator
import com.bytedance.trae.kmp.home.automation.data.AutomationInputPart
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode
import com.bytedance.trae.kmp.home.automation.tracking.AutomationCreateSource

/**
 * Minutes, hours and days each have their own interval field, defaulting to 60, 1 and 1, alongside
 * intervalUnit. Only the touched flags and isEditing feed canSubmit here.
 */
data class AutomationFormState(
    val trackingTaskId: String? = null,
    val trackingSource: AutomationCreateSource? = null,
    val name: String = "",
    val prompt: String = "",
    val mode: AutomationTaskMode = AutomationTaskMode.Code,
    val cron: String = "",
    val timeHour: Int = 0,
    val timeMinute: Int = 0,
    val isTimePickerExpanded: Boolean = false,
    val repeatType: AutomationRepeatType = AutomationRepeatType.Daily,
    val isRepeatMenuExpanded: Boolean = false,
    val weeklyDays: Set<Int> = setOf(0),
    val monthlyDay: Int = 1,
    val intervalUnit: AutomationIntervalUnit = AutomationIntervalUnit.Hours,
    val intervalMinutes: Long = 60L,
    val intervalHours: Long = 1L,
    val intervalDays: Long = 1L,
    val isIntervalPickerExpanded: Boolean = false,
    val modelName: String? = null,
    val modelDisplayName: String? = null,
    val customModel: AutomationCustomModel? = null,
    val repoUrl: String? = null,
    val repositoryDisplayName: String? = null,
    val ref: String? = null,
    val isSubmitting: Boolean = false,
    val submissionResult: AutomationFormSubmissionResult? = null,
    val isEditing: Boolean = false,
    val nameTouched: Boolean = false,
    val promptTouched: Boolean = false,
    val scheduleTouched: Boolean = false,
    val repositoryTouched: Boolean = false,
    val modelTouched: Boolean = false,
    val originalSchedule: AutomationCronSchedule? = null,
    val inputParts: List<AutomationInputPart> = emptyList(),
    // The editor starts out showing the plain prompt text.
    val editorContent: String = prompt,
    val editorPartOffsets: Map<String, Int> = emptyMap(),
    val editorSelectionOffset: Int? = null,
    val editorSelectionRevision: Long = 0L,
    val promptTemplate: String = "",
) {
    // True whenever the validator reports that the name is not within its limit, so an empty name
    // counts as within the limit only if the validator says so.
    val isNameOverLimit: Boolean
        get() = !AutomationFormValidator.isNameWithinLimit(name)

    // Requires that no submission is in progress and that the validator accepts name, prompt and
    // template. For a new form (isEditing false), that is enough. When editing, at least one
    // touched flag must also be set. An untouched valid edit yields false; setting scheduleTouched
    // alone makes it true.
    val canSubmit: Boolean
        get() = !isSubmitting &&
            AutomationFormValidator.isValid(
                name,
                prompt,
                promptTemplate,
            ) &&
            (
                !isEditing ||
                    nameTouched ||
                    promptTouched ||
                    scheduleTouched ||
                    repositoryTouched ||
                    modelTouched
            )
}
