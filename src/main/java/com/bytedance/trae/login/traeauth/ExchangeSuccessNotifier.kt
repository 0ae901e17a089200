/*
 * Calls the optional callback's onSuccess after an exchange; with a null callback nothing happens.
 */
package com.bytedance.trae.login.traeauth

/**
 * Exchange 阶段成功后：仅回调登录成功（不触发 checkLogin / 区域同步）。
 */
internal class ExchangeSuccessNotifier(
    private val callback: TraeAuthManager.TraeAuthCallback?,
) {
    suspend fun run() {
        callback?.onSuccess()
    }
}
