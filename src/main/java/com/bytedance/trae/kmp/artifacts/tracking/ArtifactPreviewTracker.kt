/*
 * Builds and sends analytics events for an artifact preview: a show event, click events and result
 * events. Every event starts from baseParams, which adds the identifying constructor fields and
 * leaves out null or blank ones. trackClick and trackResult then add their own keys, and
 * trackResult can also append cache access details and a stats sample. All events go out through
 * report to KmpAnalytics. hasReportedShow is the only mutable state.
 */
package com.bytedance.trae.kmp.artifacts.tracking

import com.bytedance.trae.kmp.analytics.KmpAnalytics
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheAccess
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheStatsSample

/**
 * The constructor values never change and are sent with every event. A new instance reports the
 * show event again.
 */
class ArtifactPreviewTracker(
    private val artifactId: String?,
    private val artifactType: String?,
    private val fromPage: String?,
    private val previewSource: String? = null,
    private val entry: String? = null,
) {
    /**
     * Each value string is what gets sent as the action parameter.
     */
    enum class ClickAction(val value: String) {
        Share("share"),
        Download("download"),
        Close("close"),
        MoreMenu("more_menu"),
    }

    enum class ResultAction(val value: String) {
        PreviewLoad("preview_load"),
        Share("share"),
        Download("download"),
    }

    enum class ResultStatus(val value: String) {
        Success("success"),
        Fail("fail"),
        Cancel("cancel"),
    }

    /**
     * Set on the first trackShow call and never reset, so later calls on the same instance send
     * nothing.
     */
    private var hasReportedShow = false

    /**
     * 上报 icube_artifact_preview_show（预览弹窗打开，只上报一次）
     */
    fun trackShow() {
        if (hasReportedShow) return
        // The flag is set before reporting, so if report throws, the show event is not retried.
        hasReportedShow = true
        val params = baseParams().apply {
            // from_page is sent only with the show event, not with click or result events.
            putNonBlank("from_page", fromPage)
        }
        report(EVENT_PREVIEW_SHOW, params)
    }

    /**
     * 上报 icube_artifact_preview_click（点击分享/下载/关闭/更多菜单）
     * @param action 点击动作：share | download | close | more_menu
     * @param position 点击位置
     */
    fun trackClick(action: ClickAction, position: String) {
        val params = baseParams().apply {
            put("action", action.value)
            // A blank position is left out, but action is always present.
            putNonBlank("position", position)
        }
        report(EVENT_PREVIEW_CLICK, params)
    }

    /**
     * 上报 icube_artifact_preview_result（预览成功/分享成功/下载成功或失败）
     * @param action 动作类型：preview_load | share | download
     * @param resultStatus 结果状态：success | fail | cancel
     * @param errorCode 错误码/失败原因，仅 fail 场景填写
     * @param cacheAccess 缓存访问信息
     * @param cacheStats 缓存统计采样
     */
    fun trackResult(
        action: ResultAction,
        resultStatus: ResultStatus,
        errorCode: String? = null,
        cacheAccess: ArtifactCacheAccess? = null,
        cacheStats: ArtifactCacheStatsSample? = null,
    ) {
        val params = baseParams().apply {
            put("action", action.value)
            put("result_status", resultStatus.value)
            // error_code is attached only for Fail, even if a code is passed with Success or
            // Cancel.
            if (resultStatus == ResultStatus.Fail) {
                putNonBlank("error_code", errorCode)
            }
            // When cacheAccess or cacheStats is null, none of its cache keys are added.
            cacheAccess?.let { putCacheAccess(it) }
            cacheStats?.let { putCacheStats(it) }
        }
        report(EVENT_PREVIEW_RESULT, params)
    }

    private fun MutableMap<String, Any>.putCacheAccess(access: ArtifactCacheAccess) {
        put("resource_type", access.resourceType)
        put("cache_result", access.result.value)
        // Optional fields are left out when null rather than sent as empty values.
        access.missReason?.let { put("cache_miss_reason", it.value) }
        access.entryBytes?.let { put("cache_entry_bytes", it) }
    }

    /**
     * Every stats counter is copied unchanged under a fixed key, so renaming a key changes the
     * reported schema.
     */
    private fun MutableMap<String, Any>.putCacheStats(stats: ArtifactCacheStatsSample) {
        put("cache_used_bytes", stats.usedBytes)
        put("cache_limit_bytes", stats.limitBytes)
        put("cache_entry_count", stats.entryCount)
        put("cache_over_limit_bytes", stats.overLimitBytes)
        put("cache_access_count", stats.accessCount)
        put("cache_hit_count", stats.hitCount)
        put("cache_miss_count", stats.missCount)
        put("cache_evicted_count", stats.evictedCount)
        put("cache_evicted_bytes", stats.evictedBytes)
        put("cache_peak_used_bytes", stats.peakUsedBytes)
        put("cache_oversized_bypass_count", stats.oversizedBypassCount)
        put("cache_oversized_bypass_bytes", stats.oversizedBypassBytes)
    }

    /**
     * LinkedHashMap keeps insertion order, so the identity fields come first in every event.
     */
    private fun baseParams(): LinkedHashMap<String, Any> = linkedMapOf<String, Any>().apply {
        putNonBlank("artifact_id", artifactId)
        putNonBlank("artifact_type", artifactType)
        putNonBlank("preview_source", previewSource)
        putNonBlank("entry", entry)
    }

    /**
     * Null, empty and whitespace-only strings are skipped. For example, an artifactId of "  "
     * sends no artifact_id key.
     */
    private fun MutableMap<String, Any>.putNonBlank(key: String, value: String?) {
        if (!value.isNullOrBlank()) {
            put(key, value)
        }
    }

    companion object {
        const val EVENT_PREVIEW_SHOW: String = "icube_artifact_preview_show"
        const val EVENT_PREVIEW_CLICK: String = "icube_artifact_preview_click"
        const val EVENT_PREVIEW_RESULT: String = "icube_artifact_preview_result"
    }

    /**
     * The one exit point for all three events.
     */
    private fun report(event: String, params: Map<String, Any>) {
        KmpAnalytics.report(event, params)
    }
}
