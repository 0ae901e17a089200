/*
 * Closed set of detail-screen states; only Content carries data, while the other three are
 * payload-free objects.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

sealed interface AutomationDetailScreenState {
    data object Loading : AutomationDetailScreenState
    data object NotFound : AutomationDetailScreenState
    data object Failed : AutomationDetailScreenState
    data class Content(val detail: AutomationDetailState) : AutomationDetailScreenState
}
