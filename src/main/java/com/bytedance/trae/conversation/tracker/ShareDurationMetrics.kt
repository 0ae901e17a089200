/*
 * Records clock readings for each stage of one share action and turns them into a JSON object of
 * stage durations. Each mark method stores the current clock value in its own field and overwrites
 * any earlier mark. durationParams then pairs each start with its end, leaves out any stage
 * missing either mark, and sums the stages into client and server totals. The clock can be
 * injected and defaults to the device's elapsed realtime.
 */
package com.bytedance.trae.conversation.tracker

import android.os.SystemClock
import org.json.JSONObject

class ShareDurationMetrics(
    val action: ShareActionType,
    private val clock: () -> Long = SystemClock::elapsedRealtime,
) {
    private companion object {
        /**
         * Marks a timestamp that was never set, and duration treats it as missing.
         */
        const val UNSET = -1L
    }

    private var actionStart = UNSET
    private var buildStart = UNSET
    private var buildEnd = UNSET
    private var resourceCollectStart = UNSET
    private var resourceCollectEnd = UNSET
    private var resourcePrepareStart = UNSET
    private var resourcePrepareEnd = UNSET
    private var createRemoteStart = UNSET
    private var createRemoteEnd = UNSET
    private var auditPollStart = UNSET
    private var auditPollEnd = UNSET
    private var snapshotRenderStart = UNSET
    private var snapshotRenderEnd = UNSET
    private var qrGenerateStart = UNSET
    private var qrGenerateEnd = UNSET

    /**
     * The caller sets this, it is reported as-is under cache_hit, and it starts false.
     */
    var cacheHit: Boolean = false

    fun markActionStart() {
        actionStart = clock()
    }

    fun markBuildStart() {
        buildStart = clock()
    }

    fun markBuildEnd() {
        buildEnd = clock()
    }

    fun markResourceCollectStart() {
        resourceCollectStart = clock()
    }

    fun markResourceCollectEnd() {
        resourceCollectEnd = clock()
    }

    fun markResourcePrepareStart() {
        resourcePrepareStart = clock()
    }

    fun markResourcePrepareEnd() {
        resourcePrepareEnd = clock()
    }

    fun markCreateRemoteStart() {
        createRemoteStart = clock()
    }

    fun markCreateRemoteEnd() {
        createRemoteEnd = clock()
    }

    fun markAuditPollStart() {
        auditPollStart = clock()
    }

    fun markAuditPollEnd() {
        auditPollEnd = clock()
    }

    fun markSnapshotRenderStart() {
        snapshotRenderStart = clock()
    }

    fun markSnapshotRenderEnd() {
        snapshotRenderEnd = clock()
    }

    fun markQrGenerateStart() {
        qrGenerateStart = clock()
    }

    fun markQrGenerateEnd() {
        qrGenerateEnd = clock()
    }

    /**
     * Reads the clock once as now, so total_duration_ms runs from markActionStart to this call, or
     * is 0 if the action start was never marked.
     */
    internal fun durationParams(): JSONObject {
        val now = clock()
        val buildMs = duration(buildStart, buildEnd)
        val resourceCollectMs = duration(resourceCollectStart, resourceCollectEnd)
        val resourcePrepareMs = duration(resourcePrepareStart, resourcePrepareEnd)
        val createRemoteMs = duration(createRemoteStart, createRemoteEnd)
        val auditPollMs = duration(auditPollStart, auditPollEnd)
        val snapshotRenderMs = duration(snapshotRenderStart, snapshotRenderEnd)
        val qrGenerateMs = duration(qrGenerateStart, qrGenerateEnd)

        return JSONObject().apply {
            put("action", action.value)
            put("cache_hit", cacheHit)
            val totalMs = duration(actionStart, now)
            put("total_duration_ms", totalMs ?: 0L)

            // Resource prepare is left out of this sum, and a missing stage adds 0; for example,
            // build 40 and render 60 with no QR stage give 100.
            val clientDurationMs = listOf(
                buildMs,
                resourceCollectMs,
                snapshotRenderMs,
                qrGenerateMs,
            ).sumOf { it ?: 0L }
            put("client_duration_ms", clientDurationMs)

            val serverDurationMs = listOf(
                createRemoteMs,
                auditPollMs,
            ).sumOf { it ?: 0L }
            put("server_duration_ms", serverDurationMs)
            put("network_duration_ms", 0L)

            putIfNotNull("build_duration_ms", buildMs)
            putIfNotNull("resource_collect_duration_ms", resourceCollectMs)
            putIfNotNull("resource_prepare_duration_ms", resourcePrepareMs)
            putIfNotNull("create_remote_duration_ms", createRemoteMs)
            putIfNotNull("audit_poll_duration_ms", auditPollMs)
            putIfNotNull("snapshot_render_duration_ms", snapshotRenderMs)
            putIfNotNull("qr_generate_duration_ms", qrGenerateMs)
        }
    }

    /**
     * Returns null if either mark is unset; a negative span is clamped to 0, so start 500 and end
     * 300 give 0.
     */
    private fun duration(start: Long, end: Long): Long? {
        if (start == UNSET || end == UNSET) return null
        return (end - start).coerceAtLeast(0L)
    }
}
