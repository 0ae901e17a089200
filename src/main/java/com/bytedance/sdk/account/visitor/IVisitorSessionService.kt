/*
 * Contract for one visitor session: reading its state and id, controlling polling, logging in,
 * clearing, and re-login after expiry.
 */
package com.bytedance.sdk.account.visitor

interface IVisitorSessionService {
    // 是否在游客态
    fun isLogin(): Boolean
    // 获取当前游客态下的sessionId
    fun getCurrentVisitorSessionId(): String?

    fun startPolling()
    fun stopPolling()
    fun login()
    fun clearSessionId()

    fun checkExpiredAndReLogin(fromHost: String, fromPath: String, fromLogid: String)
}
