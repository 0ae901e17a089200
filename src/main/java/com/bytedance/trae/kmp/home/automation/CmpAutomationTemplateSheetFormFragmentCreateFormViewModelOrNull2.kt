/*
 * Supplies a ViewModelProvider.Factory that ignores the requested class and returns whatever the
 * creator lambda builds, cast unchecked to T.
 */
package com.bytedance.trae.kmp.home.automation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormViewModel

internal class CmpAutomationTemplateSheetFormFragmentCreateFormViewModelOrNull2(
private val creator: () -> AutomationFormViewModel,
) : ViewModelProvider.Factory {
/**
 * ViewModelProvider calls this only when its store holds no instance for the key.
 */
override fun <T : ViewModel> create(modelClass: Class<T>): T = @Suppress("UNCHECKED_CAST") (creator() as T)
}
