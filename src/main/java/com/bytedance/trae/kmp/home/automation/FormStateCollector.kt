/*
 * Waits for the form's first non-null view model, then collects its state into
 * SubmissionResultCollector until cancelled. FormFragment runs it inside
 * repeatOnLifecycle(RESUMED).
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.kmp.home.automation.CmpAutomationTemplateSheet.FormFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

internal class FormStateCollector(
    private val fragment: FormFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.formViewModelState.filterNotNull().first().apply {
            state.collect(SubmissionResultCollector(this, fragment))
        }
    }

}
