/*
 * Runs the post-login chain as one coroutine: it fetches the CloudIDE session, gets a refresh
 * token and exchanges it for a JWT. Each result is saved through TraeAuthStorage as soon as it
 * arrives. Each network step is wrapped in TraeAuthManager.retryOnTransient, and a retryable
 * TraeAuthException that escapes a step restarts the whole chain from the session fetch while the
 * time budget remains. User info and the checkLogin sync follow once the JWT is saved. The loop
 * leaves only by returning after a notify call on Dispatchers.Main.
 */
package com.bytedance.trae.login.traeauth

import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.login.region.UserRegionManager
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.login.user.UserInfoFetcher
import com.bytedance.trae.utils.logger.FLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 登录成功后拉取 CloudIDE 会话、刷新 Token、换 JWT、保存并拉取用户信息（协程链）。
 */
internal class PassportLoginSuccessFlow(
    private val callback: TraeAuthManager.TraeAuthCallback,
) {
    suspend fun run() {
        val startTime = System.currentTimeMillis()
        IApplog.reportEvent("icube_login_start")
        // chainMaxRetries goes to each per-step retryOnTransient call; the outer loop has no
        // attempt cap, only the elapsed-time limit.
        val chainMaxRetries = 2
        val chainMaxElapsedMs = 60_000L
        val chainMaxDelayMs = 10_000L
        var chainAttempt = 0

        while (true) {
            chainAttempt++
            try {
                // 步骤 1: fetchCloudideSession
                val clouddideSessionInfo =
                    TraeAuthManager.retryOnTransient(chainMaxRetries) { fetchCloudideSession() }
                // Each result is stored before the next step, so a chain restart overwrites
                // earlier saves with freshly fetched values.
                TraeAuthStorage.saveCloudideSession(clouddideSessionInfo)

                // 步骤 2: GetRefreshToken
                val refreshTokenResult =
                    TraeAuthManager.retryOnTransient(chainMaxRetries) { fetchRefreshResult() }
                // A null refreshToken throws NullPointerException here, which the generic
                // Exception branch handles without a chain retry.
                TraeAuthStorage.saveRefreshToken(refreshTokenResult.refreshToken!!, refreshTokenResult.refreshExpireAt)

                // 步骤 3: ExchangeToken
                val exchangeResult =
                    TraeAuthManager.retryOnTransient(chainMaxRetries) { exchangeRefreshToken(refreshTokenResult) }
                val jwt = exchangeResult.token!!
                TraeAuthStorage.saveJwtToken(jwt, exchangeResult.tokenExpireAt)
                // 服务端在 ExchangeToken 阶段可能返回新 refresh_token，需要覆盖保存
                exchangeResult.refreshToken?.let {
                    TraeAuthStorage.saveRefreshToken(it, exchangeResult.refreshExpireAt)
                }
                TraeAuthStorage.saveLastExchangeSuccessAt(System.currentTimeMillis() / 1000)
                // 步骤 4: fetchUserInfo（非关键，失败不阻塞主流程）
                runCatching {
                    val userInfoResult = UserInfoFetcher.doFetch(jwt)
                    val userInfo = userInfoResult?.result
                    val error = userInfoResult?.responseMetadata?.error
                    // User info is saved and its region applied only with no response error and a
                    // non-empty userId; otherwise it is skipped silently.
                    if (error == null && userInfo != null && !userInfo.userId.isNullOrEmpty()) {
                        TraeAuthStorage.saveUserInfo(UserInfo.from(userInfo))
                        UserRegionManager.applyRegionFromUserInfo(userInfo)
                    }
                }.onFailure { ex ->
                    FLogger.w("TraeAuthManager", "fetchUserInfo failed (non-blocking): ${ex.message}")
                }
                // 步骤 5: checkLogin 同步
                UserRegionManager.performCheckLoginSync(jwt)

                val elapsed = System.currentTimeMillis() - startTime
                FLogger.i(
                    "TraeAuthManager",
                    "Auth flow completed in ${elapsed}ms, chainAttempt=$chainAttempt",
                )
                IApplog.reportEvent("icube_login_success")
                withContext(Dispatchers.Main) {
                    notifySuccess(callback)
                }
                return
            } catch (e: TraeAuthException) {
                val elapsed = System.currentTimeMillis() - startTime
                // startTime is taken once, so elapsed spans all attempts and delays; it is checked
                // before the delay, so failing at 58 s with a 10 s delay restarts at about 68 s.
                if (e.isRetryable && elapsed < chainMaxElapsedMs) {
                    // Linear backoff capped at 10 s: attempt 1 waits 2000 ms, attempt 3 waits 6000
                    // ms, and attempt 6 would be 12000 but waits 10000.
                    val delayMs = (chainAttempt * 2_000L).coerceAtMost(chainMaxDelayMs)
                    FLogger.w(
                        "TraeAuthManager",
                        "Auth chain attempt #$chainAttempt failed (${e.message}), retrying in ${delayMs}ms",
                    )
                    delay(delayMs)
                    continue
                }
                FLogger.e(
                    "TraeAuthManager",
                    "Auth flow failed after ${elapsed}ms, chainAttempt=$chainAttempt, retryable=${e.isRetryable}: [${e.code}] ${e.message}",
                )
                IApplog.reportEvent(
                    "icube_login_failure",
                    JSONObject().apply {
                        // Uses userFacingMessage first, then message, then the literal "unknown".
                        put("reason", e.userFacingMessage ?: e.message ?: "unknown")
                    },
                )
                withContext(Dispatchers.Main) {
                    notifyAuthFailure(callback, e)
                }
                return
            } catch (e: Exception) {
                FLogger.e("TraeAuthManager", "Auth flow unexpected exception: ${e.message}")
                IApplog.reportEvent(
                    "icube_login_failure",
                    JSONObject().apply {
                        put("reason", e.message ?: "unexpected_exception")
                    },
                )
                withContext(Dispatchers.Main) {
                    notifyExceptionFailure(callback, e)
                }
                return
            }
        }
    }
}
