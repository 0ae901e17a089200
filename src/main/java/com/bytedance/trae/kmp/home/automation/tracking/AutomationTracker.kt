/*
 * Turns automation screen interactions into named analytics events, with one public method per
 * event. Each method builds a string-keyed parameter map and passes it, with an event name from
 * the companion constants, to the private report helper, which forwards it to KmpAnalytics. The
 * create-form events share formParams, and the two history-button events share trackHistory, so
 * each pair sends payloads of the same shape. The class holds no state, so its methods can be
 * called in any order.
 */
package com.bytedance.trae.kmp.home.automation.tracking

import com.bytedance.trae.kmp.analytics.KmpAnalytics
import com.bytedance.trae.kmp.home.automation.data.AutomationTask
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

class AutomationTracker {
    /**
     * Tab events carry no parameters.
     */
    fun trackTabView() {
        report(EVENT_TAB_VIEW)
    }

    fun trackTabClick() {
        report(EVENT_TAB_CLICK)
    }

    /**
     * task_id is sent as one JSON array string, so listOf("a", "b") gives ["a","b"] and an empty
     * list gives []; is_template is sent as 1 or 0.
     */
    fun trackPageView(taskIds: List<String>, isTemplate: Boolean) {
        report(
            EVENT_PAGE_VIEW,
            mapOf(
                "task_id" to JsonArray(taskIds.map { JsonPrimitive(it) }).toString(),
                "is_template" to if (isTemplate) 1 else 0,
            )
        )
    }

    fun trackPageClick(taskId: String? = null, templateName: String? = null) {
        // Blank values are left out of the event
        val params = mutableMapOf<String, Any>().apply {
            taskId?.takeIf { it.isNotBlank() }?.let { put("task_id", it) }
            templateName?.takeIf { it.isNotBlank() }?.let { put("template_name", it) }
        }
        // If both arguments are null or blank, the click is still reported, with an empty map.
        report(EVENT_PAGE_CLICK, params)
    }

    /**
     * Unlike in trackPageClick, a blank id or name is sent as it is.
     */
    fun trackDetailPageView(taskId: String, taskName: String, source: AutomationDetailPageSource) {
        report(
            EVENT_DETAIL_PAGE_VIEW,
            mapOf(
                "task_id" to taskId,
                "task_name" to taskName,
                "page_src" to source.value,
            )
        )
    }

    fun trackCreateClick(source: AutomationCreateSource) {
        report(EVENT_CREATE_CLICK, mapOf("src" to source.value))
    }

    /**
     * A null id, name or source becomes an empty string in formParams, so all four keys are always
     * sent.
     */
    fun trackCreatePageView(
        taskId: String?,
        taskName: String?,
        pageType: AutomationFormPageType,
        source: AutomationCreateSource?
    ) {
        report(EVENT_CREATE_PAGE_VIEW, formParams(taskId, taskName, pageType, source))
    }

    /**
     * The id and name come from the saved task, so this event has the same payload shape as the
     * create page view.
     */
    fun trackCreateSuccess(task: AutomationTask, pageType: AutomationFormPageType, source: AutomationCreateSource?) {
        report(EVENT_CREATE_SUCCESS_CLICK, formParams(task.id, task.name, pageType, source))
    }

    fun trackHistoryButtonView(
        taskId: String,
        taskName: String,
        executionTime: String,
        pageSource: AutomationHistoryPageSource
    ) {
        trackHistory(EVENT_HISTORY_BUTTON_VIEW, taskId, taskName, executionTime, pageSource)
    }

    fun trackHistoryButtonClick(
        taskId: String,
        taskName: String,
        executionTime: String,
        pageSource: AutomationHistoryPageSource
    ) {
        trackHistory(EVENT_HISTORY_BUTTON_CLICK, taskId, taskName, executionTime, pageSource)
    }

    /**
     * For example, Edit with a null source gives page_type "edit" and src "".
     */
    private fun formParams(
        taskId: String?,
        taskName: String?,
        pageType: AutomationFormPageType,
        source: AutomationCreateSource?
    ): Map<String, Any> = mapOf(
        "task_id" to (taskId ?: ""),
        "task_name" to (taskName ?: ""),
        "page_type" to pageType.value,
        "src" to (source?.value ?: ""),
    )

    /**
     * Shared by the button view and click events so both carry the same four fields; executionTime
     * is passed through without any formatting.
     */
    private fun trackHistory(
        event: String,
        taskId: String,
        taskName: String,
        executionTime: String,
        pageSource: AutomationHistoryPageSource
    ) {
        report(
            event,
            mapOf(
                "task_id" to taskId,
                "task_name" to taskName,
                "execution_time" to executionTime,
                "page_src" to pageSource.value,
            )
        )
    }

    /**
     * Events without parameters get an empty map.
     */
    private fun report(event: String, params: Map<String, Any> = emptyMap()) {
        KmpAnalytics.report(event, params)
    }

    /**
     * Event names sent to analytics; each public track method uses exactly one of them.
     */
    private companion object {
        const val EVENT_TAB_VIEW = "icube_mobile_automation_tab_view"
        const val EVENT_TAB_CLICK = "icube_mobile_automation_tab_click"
        const val EVENT_PAGE_VIEW = "icube_mobile_automation_page_view"
        const val EVENT_PAGE_CLICK = "icube_mobile_automation_page_click"
        const val EVENT_DETAIL_PAGE_VIEW = "icube_mobile_automation_detail_page_view"
        const val EVENT_CREATE_PAGE_VIEW = "icube_mobile_automation_create_page_view"
        const val EVENT_CREATE_CLICK = "icube_mobile_automation_create_click"
        const val EVENT_CREATE_SUCCESS_CLICK = "icube_mobile_automation_create_success_click"
        const val EVENT_HISTORY_BUTTON_VIEW = "icube_mobile_automation_history_button_view"
        const val EVENT_HISTORY_BUTTON_CLICK = "icube_mobile_automation_history_button_click"
    }
}
