/*
 * Resolves the account this device can sign back into, or null. It waits for the account SDK,
 * reads the latest saved login, queries trusted users with that login's sec uid, and maps the
 * matching entry to a TrustedDeviceAccount. Both SDK calls are callback-based and are bridged into
 * suspensions.
 */
package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.save.entity.LoginInfo
import com.bytedance.trae.login.api.AccountSdkReadyGate
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AccountSdkTrustedDeviceAccountStore(
    private val latestLoginApi: AccountSdkLatestLoginApi = DefaultAccountSdkLatestLoginApi(),
    private val trustedUsersApi: AccountSdkTrustedUsersApi = DefaultAccountSdkTrustedUsersApi(),
    private val awaitAccountSdkReady: suspend () -> Boolean = { AccountSdkReadyGate.awaitReady() }
) : TrustedDeviceAccountStore {

    override suspend fun load(): TrustedDeviceAccount? {
        // Every step below ends in null rather than an exception, so callers see one outcome for
        // "no account".
        if (!awaitAccountSdkReady()) return null
        val loginInfo = loadLatestLoginInfo() ?: return null
        // The sec uid both builds the trust query and picks the user out of its response.
        val secUserId = nonBlankOrNull(loginInfo.secUid) ?: return null
        val trustUsersResponse = loadTrustedUsers(loginInfo.toTrustUsersParams(secUserId)) ?: return null
        val trustedUser = trustUsersResponse.findTrustedUser(secUserId) ?: return null
        return trustedUser.toTrustedDeviceAccount(
            loginInfo = loginInfo,
            secUserId = secUserId
        )
    }

    private suspend fun loadLatestLoginInfo(): LoginInfo? = suspendCancellableCoroutine { continuation ->
        val resumed = AtomicBoolean(false)
        // The flag shared with resumeOnce is set on cancellation, so a callback arriving later
        // finds it already set.
        continuation.invokeOnCancellation { resumed.set(true) }
        try {
            latestLoginApi.queryLatest(
                onSuccess = { loginInfo -> continuation.resumeOnce(resumed, loginInfo) },
                onError = { _, _ -> continuation.resumeOnce(resumed, null) }
            )
        } catch (_: Throwable) {
            continuation.resumeOnce(resumed, null)
        }
    }

    private suspend fun loadTrustedUsers(params: Map<String, String>): JSONObject? = suspendCancellableCoroutine { continuation ->
        val resumed = AtomicBoolean(false)
        continuation.invokeOnCancellation { resumed.set(true) }
        try {
            trustedUsersApi.query(
                params = params,
                onSuccess = { data -> continuation.resumeOnce(resumed, data) },
                onError = { _, _ -> continuation.resumeOnce(resumed, null) }
            )
        } catch (_: Throwable) {
            continuation.resumeOnce(resumed, null)
        }
    }
}
