/*
 * Exposes a single entry point for intranet reachability checks by building an
 * IntranetProbeCoordinator with an applicability test and a regional probe. Checks are allowed
 * only outside the oversea environment and while bytecloud login succeeds. check suspends and
 * returns the result, while checkAsync launches the check on this object's IO scope and calls back
 * only when the check fails. The reachability state and reset are both taken directly from the
 * coordinator.
 */
package com.bytedance.trae.network

import com.bytedance.trae.common.apphost.AppHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 内网连通性监控（单例入口）。
 *
 * 实际检测逻辑委托给 [IntranetProbeCoordinator]，本对象负责绑定
 * [IntranetProber.isRegionalReachable] 作为底层探测实现。
 */
object IntranetConnectivityMonitor {

    /**
     * These labels name what triggered a check and are passed through to the coordinator.
     */
    internal const val SOURCE_NETWORK_CHANGED = "network_changed"
    internal const val SOURCE_REQUEST_TIMEOUT = "request_timeout"
    internal const val SOURCE_CONVERSATION_POLLING = "conversation_polling"

    /**
     * With SupervisorJob, a failed async check does not cancel the scope, so later checkAsync
     * calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val coordinator = IntranetProbeCoordinator(
        scope = scope,
        isApplicable = { isApplicable() },
        probe = { IntranetProber.isRegionalReachable() },
    )

    /** 内网连通性状态 */
    val reachability = coordinator.reachability

    /**
     * 内网检测适用条件：
     * - 非海外环境
     * - 已登录 bytecloud（查询失败视为未登录）
     */
    fun isApplicable(): Boolean {
        // If the login query throws, runCatching turns the error into false, so the check is not
        // applicable and no exception reaches the caller.
        return !AppHost.isOversea() &&
            runCatching { HostResolver.isBytecloudLogin() }.getOrDefault(false)
    }

    /**
     * 执行内网连通性检测。
     *
     * @param source 触发来源标识
     * @return true=内网可达，false=不可达
     */
    suspend fun check(source: String): Boolean {
        return coordinator.check(source)
    }

    /**
     * 异步触发内网连通性检测。
     */
    fun checkAsync(source: String, onUnreachable: () -> Unit) {
        // onUnreachable runs on an IO dispatcher thread and not on the caller's thread.
        scope.launch {
            val reachable = coordinator.check(source)
            if (!reachable) {
                onUnreachable()
            }
        }
    }

    /** 重置状态 */
    fun reset() {
        coordinator.reset()
    }
}
