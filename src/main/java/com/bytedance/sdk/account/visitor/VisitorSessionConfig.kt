/*
 * Configuration for one visitor session service, keyed by realAid; updateInterval defaults to 30
 * minutes (1,800,000 ms).
 */
package com.bytedance.sdk.account.visitor

const val DEFAULT_UPDATE_INTERVAL = 30 * 60 * 1000L  // 30分钟
data class VisitorSessionConfig(
    val realAid: Int,
    // session过期更新时间:毫秒
    val updateInterval: Long = DEFAULT_UPDATE_INTERVAL,
    val whiteHostList: Set<String>,
    val visitorLoginStatusListener: IVisitorLoginStatusListener? = null
) {
}
