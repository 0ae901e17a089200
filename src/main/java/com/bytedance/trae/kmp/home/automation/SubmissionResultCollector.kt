/*
 * Reacts to submission results carried in form state, and ignores states with no result. For
 * either outcome, consumeSubmissionResult is called before any toast or dismissal. Failure shows
 * an error toast specific to edit or create. Success notifies the list view model, shows a success
 * toast only for creation and dismisses the sheet.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.home.R
import com.bytedance.trae.kmp.home.automation.CmpAutomationTemplateSheet.FormFragment
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormSubmissionResult
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class SubmissionResultCollector(
    private val form: AutomationFormViewModel,
    private val fragment: FormFragment
) : FlowCollector<AutomationFormState> {
    override suspend fun emit(value: AutomationFormState) {
        value.submissionResult?.let { result ->
            when (result) {
                AutomationFormSubmissionResult.Failed -> {
                    form.consumeSubmissionResult()
                    CustomToast.showShort(
                        fragment.requireContext(),
                        fragment.getString(
                            if (fragment.isEdit) R.string.automation_edit_failed else R.string.automation_create_failed
                        )
                    )
                }

                is AutomationFormSubmissionResult.Succeeded -> {
                    form.consumeSubmissionResult()
                    // Null when the list fragment is gone; dismissal still proceeds.
                    fragment.listViewModel?.onFormSubmissionSucceeded(fragment.isEdit)
                    if (!fragment.isEdit) {
                        CustomToast.showShort(
                            fragment.requireContext(),
                            fragment.getString(R.string.automation_create_success)
                        )
                    }
                    (fragment.parentFragment as? CmpAutomationTemplateSheet)?.dismissSafely()
                }
            }
        }
    }

}
