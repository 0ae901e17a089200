/*
 * Decides whether the intranet banner can show reachability: when the monitor does not apply, it
 * renders Unknown at once; otherwise it initialises network monitoring and observes reachability.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.network.IntranetConnectivityMonitor
import com.bytedance.trae.network.IntranetReachability
import com.bytedance.trae.network.NetworkMonitor
import kotlinx.coroutines.coroutineScope

/**
 * 内网网络检查。
 *
 * 若 [IntranetConnectivityMonitor.isApplicable] 返回 false，
 * 则直接把 Banner 状态设为 Unknown 并刷新。
 */
internal suspend fun ConversationActivity.runIntranetConnectivityCheck() {
    if (!IntranetConnectivityMonitor.isApplicable()) {
        intranetReachability = IntranetReachability.Unknown
        renderIntranetBanner()
        return
    }
    NetworkMonitor.init(applicationContext)
    // 重置探测状态后重新观察连通性。
    IntranetConnectivityMonitor.reset()
    // Suspends until the observation and any coroutines it launches finish or are cancelled.
    coroutineScope {
        observeIntranetReachability()
    }
}
