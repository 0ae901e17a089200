/*
 * Supplies request headers to TTTokenManager. For a URL whose domain is in the service's white
 * host set, while no account user is logged in and a visitor session id exists, it returns a
 * one-entry map with that id under x-tt-visitor-session-id. Every other case yields null, and
 * responses are ignored.
 */
package com.bytedance.sdk.account.visitor

import com.bytedance.sdk.account.api.IBDAccount
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.ss.android.token.TTTokenHeader
import com.ss.android.token.TokenProcessor
import com.ss.android.token.TokenUtils

/**
 * TTNet token 拦截器 — 在员工未登录时，向外发请求的 header 中注入
 * x-tt-visitor-session-id。
 *
 * host 按白名单匹配。
 * 员工已登录时不注入。
 */
class VisitorTokenProcessor(private val visitorService: VisitorSessionServiceImpl) : TokenProcessor {

    override fun processRequest(url: String): MutableMap<String, String>? {
        try {
            // 检查 host 是否在白名单内
            if (!TokenUtils.isInDomainList(url, visitorService.getWhiteHostSet())) {
                return null
            }

            // 已登录则不注入
            val bdAccount: IBDAccount = BDAccountDelegateInner.instance()
            // A logged-in user's requests carry no visitor header.
            if (bdAccount.isLogin) {
                return null
            }

            // 获取并注入 session_id
            val sessionId = visitorService.getCurrentVisitorSessionId()
            if (sessionId == null) {
                VisitorLogger.onlyDebug(TAG) {
                    "sessionId is null, skip adding header for url: $url"
                }
                return null
            }

            val header: MutableMap<String, String> = HashMap()
            header.put(HEADER_VISITOR_SESSION_ID, sessionId)
            VisitorLogger.onlyDebug(TAG) {
                "added visitor session header for vaid=" + visitorService.realAid + ", url=" + url
            }
            return header
        } catch (e: Exception) {
            // Any exception from the domain check or the account lookup is logged, and the method
            // falls through to null, so the request goes out without the header.
            VisitorLogger.e(TAG, "processRequest error: " + e.message)
        }
        return null
    }

    override fun processResponse(url: String, headerList: MutableList<TTTokenHeader>?) {
        // no-op
    }

    companion object {
        private const val TAG = "VisitorTokenProcessor"
        private const val HEADER_VISITOR_SESSION_ID = "x-tt-visitor-session-id"
    }
}
