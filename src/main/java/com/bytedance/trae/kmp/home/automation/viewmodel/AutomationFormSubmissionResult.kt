/*
 * Models a form submission outcome: success carries the resulting AutomationTask, and failure
 * carries nothing.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationTask

/**
 * 表单提交结果
 */
sealed interface AutomationFormSubmissionResult {
    data class Succeeded(val task: AutomationTask) : AutomationFormSubmissionResult
    data object Failed : AutomationFormSubmissionResult
}
