/*
 * Mirrors each form state onto the UI. The confirm action at index 0 is enabled by canSubmit.
 * While isSubmitting is true, the parent sheet records formSubmitting and cannot be dismissed.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.home.automation.CmpAutomationTemplateSheet.FormFragment
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState

import kotlinx.coroutines.flow.FlowCollector

internal class TitleBarSubmitUpdater(
    private val titleBar: TraeTitleBar,
    private val fragment: FormFragment
) : FlowCollector<AutomationFormState> {
    override suspend fun emit(value: AutomationFormState) {
        titleBar.setRightActionEnabled(0, value.canSubmit)
        (fragment.parentFragment as? CmpAutomationTemplateSheet)?.apply {
            formSubmitting = value.isSubmitting
            setDismissEnabled(!value.isSubmitting)
        }
    }

}
