/*
 * Builds parameter maps for library and artifact-preview analytics events and hands each one to
 * KmpAnalytics.report. Every public track method starts from a fresh insertion-ordered map, fills
 * the fixed fields from its enum arguments, and adds optional fields through helpers that drop
 * null, blank or negative values, so absent data means a missing key rather than an empty one.
 * Library page view, click and result events share current page, source type and view type from
 * baseLibraryParams, while preview events identify the artifact alone. The only state kept between
 * calls is the set of show keys, which lets trackLibraryShow report each group or artifact once
 * per tracker.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

import com.bytedance.trae.kmp.analytics.KmpAnalytics
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceTab
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewMode

/**
 * The constructor's fromPage is sent only with the library page view event, and only when it is
 * not blank.
 */
class MySpaceTracker(
    private val fromPage: String,
) {
    // Keys of groups and artifacts already reported as shown, so each is reported once.
    private val shownKeys = linkedSetOf<String>()

    fun trackLibraryPageView(
        tab: MySpaceTab,
        viewMode: MySpaceViewMode,
        resultStatus: MySpaceResultStatus,
    ) {
        val params = baseLibraryParams(tab, viewMode)
        params.putNonBlank(FROM_PAGE, fromPage)
        params[RESULT_STATUS] = resultStatus.value
        report(EVENT_LIBRARY_PAGE_VIEW, params)
    }

    fun trackLibraryShow(
        type: MySpaceShowType,
        tab: MySpaceTab,
        artifact: MySpaceArtifact? = null,
        groupType: MySpaceGroupType? = null,
        zeroBasedPosition: Int? = null,
    ) {
        // Artifact keys use the artifact id and group keys use the group type, so a null artifact
        // or group type gives one shared key per show type and only its first show is sent.
        val key = when (type) {
            MySpaceShowType.Artifact -> "artifact:${artifact?.id.orEmpty()}"
            MySpaceShowType.Group -> "group:${groupType?.value.orEmpty()}"
        }
        // add returns false for a key already present, so a repeat show returns before any map is
        // built; no code removes keys, so this holds for the tracker's whole lifetime.
        if (!shownKeys.add(key)) return

        // Show events are not built from baseLibraryParams, so they carry the source type but no
        // current page or view type.
        val params = linkedMapOf<String, Any>().apply {
            put(TYPE, type.value)
            put(SOURCE_TYPE, tab.sourceType)
            groupType?.let { put(GROUP_TYPE, it.value) }
            putArtifact(artifact, zeroBasedPosition)
        }
        report(EVENT_LIBRARY_SHOW, params)
    }

    fun trackLibraryClick(
        action: MySpaceLibraryClickAction,
        tab: MySpaceTab,
        viewMode: MySpaceViewMode,
        artifact: MySpaceArtifact? = null,
        zeroBasedPosition: Int? = null,
        query: String? = null,
        triggerMethod: String? = null,
        resultCount: Int? = null,
    ) {
        // Search fields appear only when passed: a pin click sends none, while a search submit
        // with query " ab " sends query_length 2.
        val params = baseLibraryParams(tab, viewMode).apply {
            put(ACTION, action.value)
            putArtifact(artifact, zeroBasedPosition)
            putSearch(query, triggerMethod, resultCount)
        }
        report(EVENT_LIBRARY_CLICK, params)
    }

    fun trackLibraryResult(
        action: MySpaceLibraryResultAction,
        resultStatus: MySpaceResultStatus,
        tab: MySpaceTab,
        viewMode: MySpaceViewMode,
        artifact: MySpaceArtifact? = null,
        latencyMs: Long? = null,
        errorCode: String? = null,
    ) {
        val params = baseLibraryParams(tab, viewMode).apply {
            put(ACTION, action.value)
            put(RESULT_STATUS, resultStatus.value)
            // Result events never carry a position, even for an artifact.
            putArtifact(artifact, zeroBasedPosition = null)
            // A latency of zero or more is sent; null or negative latency leaves the key out.
            putPositive(LATENCY_MS, latencyMs)
            // An error code passed with any status other than Fail is dropped.
            if (resultStatus == MySpaceResultStatus.Fail) {
                putNonBlank(ERROR_CODE, errorCode)
            }
        }
        report(EVENT_LIBRARY_RESULT, params)
    }

    fun trackPreviewShow(
        artifact: MySpaceArtifact,
        fromPage: MySpacePreviewFromPage,
    ) {
        val params = linkedMapOf<String, Any>().apply {
            putPreviewArtifact(artifact)
            // This fromPage is the parameter, which shadows the constructor field, so the preview
            // source value is sent rather than the tracker's own page.
            put(FROM_PAGE, fromPage.value)
        }
        report(EVENT_PREVIEW_SHOW, params)
    }

    fun trackPreviewClick(
        action: MySpacePreviewClickAction,
        artifact: MySpaceArtifact,
        position: String,
        taskId: String? = null,
    ) {
        val params = linkedMapOf<String, Any>().apply {
            put(ACTION, action.value)
            putPreviewArtifact(artifact)
            putNonBlank(TASK_ID, taskId)
            // Here position is a caller-given string, not the 1-based index library events send,
            // and a blank one is left out.
            putNonBlank(POSITION, position)
        }
        report(EVENT_PREVIEW_CLICK, params)
    }

    fun trackPreviewResult(
        action: MySpacePreviewResultAction,
        resultStatus: MySpaceResultStatus,
        artifact: MySpaceArtifact,
        fromPage: MySpacePreviewFromPage,
        latencyMs: Long? = null,
        errorCode: String? = null,
        taskId: String? = null,
    ) {
        val params = linkedMapOf<String, Any>().apply {
            put(ACTION, action.value)
            put(RESULT_STATUS, resultStatus.value)
            putPreviewArtifact(artifact)
            putNonBlank(TASK_ID, taskId)
            putPositive(LATENCY_MS, latencyMs)
            if (resultStatus == MySpaceResultStatus.Fail) {
                putNonBlank(ERROR_CODE, errorCode)
            }
        }
        report(EVENT_PREVIEW_RESULT, params)
    }

    /**
     * A new map is returned on each call, so callers can add keys without one event's fields
     * leaking into another.
     */
    private fun baseLibraryParams(tab: MySpaceTab, viewMode: MySpaceViewMode): LinkedHashMap<String, Any> {
        return linkedMapOf<String, Any>(
            CURRENT_PAGE to LIBRARY_PAGE,
            SOURCE_TYPE to tab.sourceType,
            VIEW_TYPE to viewMode.viewType,
        )
    }

    /**
     * Preview events send only the artifact's id and type; unlike putArtifact, they add no session
     * id or position.
     */
    private fun MutableMap<String, Any>.putPreviewArtifact(artifact: MySpaceArtifact) {
        putNonBlank(ARTIFACT_ID, artifact.id)
        putNonBlank(ARTIFACT_TYPE, artifact.type)
    }

    private fun MutableMap<String, Any>.putSearch(
        query: String?,
        triggerMethod: String?,
        resultCount: Int?,
    ) {
        // Only the trimmed length of the query is sent, never its text; a null or blank query
        // gives 0 and the key is left out.
        val queryLength = query?.trim()?.length ?: 0
        if (queryLength > 0) {
            put(QUERY_LENGTH, queryLength)
        }
        putNonBlank(TRIGGER_METHOD, triggerMethod)
        // A result count of 0 is still sent, unlike a query length of 0.
        resultCount?.let { put(RESULT_COUNT, it) }
    }

    private fun MutableMap<String, Any>.putArtifact(
        artifact: MySpaceArtifact?,
        zeroBasedPosition: Int?,
    ) {
        if (artifact == null) return
        putNonBlank(ARTIFACT_ID, artifact.id)
        putNonBlank(ARTIFACT_TYPE, artifact.type)
        putNonBlank(SESSION_ID, artifact.creatorSessionId)
        // Positions are sent 1-based: a zeroBasedPosition of 0 is sent as 1.
        zeroBasedPosition?.let { put(POSITION, it + 1) }
    }

    /**
     * Null, empty and whitespace-only strings are skipped, so missing values become absent keys
     * rather than empty fields.
     */
    private fun MutableMap<String, Any>.putNonBlank(key: String, value: String?) {
        if (!value.isNullOrBlank()) {
            put(key, value)
        }
    }

    private fun MutableMap<String, Any>.putPositive(key: String, value: Long?) {
        if (value != null && value >= 0) {
            put(key, value)
        }
    }

    private val MySpaceTab.sourceType: String
        get() = when (this) {
            MySpaceTab.Cloud -> "cloud"
            // The Pc tab is reported with the source type local.
            MySpaceTab.Pc -> "local"
            MySpaceTab.Lark -> "lark"
        }

    private val MySpaceViewMode.viewType: String
        get() = when (this) {
            MySpaceViewMode.Grid -> "grid"
            MySpaceViewMode.List -> "list"
        }

    /**
     * Every event built here reaches analytics through this single call.
     */
    private fun report(event: String, params: Map<String, Any>) {
        KmpAnalytics.report(event, params)
    }

    companion object {
        private const val LIBRARY_PAGE = "library"

        /**
         * The event names are public so other code can refer to them, while the parameter keys
         * stay private to this tracker.
         */
        const val EVENT_LIBRARY_PAGE_VIEW = "icube_library_page_view"
        const val EVENT_LIBRARY_SHOW = "icube_library_show"
        const val EVENT_LIBRARY_CLICK = "icube_library_click"
        const val EVENT_LIBRARY_RESULT = "icube_library_result"
        const val EVENT_PREVIEW_SHOW = "icube_artifact_preview_show"
        const val EVENT_PREVIEW_CLICK = "icube_artifact_preview_click"
        const val EVENT_PREVIEW_RESULT = "icube_artifact_preview_result"

        private const val CURRENT_PAGE = "current_page"
        private const val FROM_PAGE = "from_page"
        private const val ACTION = "action"
        private const val RESULT_STATUS = "result_status"
        private const val TYPE = "type"
        private const val SOURCE_TYPE = "source_type"
        private const val VIEW_TYPE = "view_type"
        private const val GROUP_TYPE = "group_type"
        private const val ARTIFACT_ID = "artifact_id"
        private const val ARTIFACT_TYPE = "artifact_type"
        private const val SESSION_ID = "session_id"
        private const val TASK_ID = "task_id"
        private const val POSITION = "position"
        private const val QUERY_LENGTH = "query_length"
        private const val TRIGGER_METHOD = "trigger_method"
        private const val RESULT_COUNT = "result_count"
        private const val LATENCY_MS = "latency_ms"
        private const val ERROR_CODE = "error_code"
    }
}
