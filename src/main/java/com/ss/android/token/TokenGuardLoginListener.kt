/*
 * Listens for account events and starts a key attestation through the ticket guard service when
 * the user goes from logged out to logged in. registerListeners must run first: it subscribes this
 * object and records the login state at that moment in initIsLogin. For events of type 0,
 * onReceiveAccountEvent checks the login state again. It calls doLoginAttestation only when the
 * user is now logged in and initIsLogin is false. doLoginAttestation checks for the main process,
 * then a settings switch, then an atomic flag, so an attestation request is made at most once per
 * process.
 */
package com.ss.android.token

import android.content.Context

import com.bytedance.android.sdk.bdticketguard.TicketGuardApi
import com.bytedance.android.sdk.bdticketguard.data.KeyAttestationParams
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.sdk.account.api.BDAccountEvent
import com.bytedance.sdk.account.api.BDAccountEventListener
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.log.AccountLog
import com.ss.android.account.TTAccountInit

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 信任验证登录监听器
 * 监听登录事件，在登录成功后触发信任验证(by login)
 */
object TokenGuardLoginListener : BDAccountEventListener {
    private const val TAG = "TokenGuardLoginListener"

    /**
     * Set from false to true by compareAndSet in doLoginAttestation and never reset here, so
     * repeated or concurrent login events pass the gate only once.
     */
    private val isLoginTriggered = AtomicBoolean(false)

    // 初始登录状态
    @Volatile
    private var initIsLogin: Boolean = false

    /**
     * 注册登录状态监听
     */
    fun registerListeners(context: Context) {
        AccountLog.i(TAG, "registerListeners")
        val account = BDAccountDelegateInner.instance(context)
        account.addListener(this)
        // Read once at registration and not updated elsewhere here: if the user is already logged
        // in at this point, later events never start attestation.
        initIsLogin = account.isLogin()
    }

    /**
     * 触发信任验证
     */
    private fun doLoginAttestation() {
        // 主进程开关控制
        if (!isMainProcess()) return
        if (!TicketGuardSettings.enableLoginAttestation()) return

        // Only the first caller to get past the process and settings checks flips the flag; every
        // later caller logs and returns.
        if (!isLoginTriggered.compareAndSet(false, true)) {
            AccountLog.i(TAG, "doLoginAttestation, login attestation is triggered")
            return
        }

        val ticketGuardService = TicketGuardApi.getService()
        if (ticketGuardService != null) {
            AccountLog.i(TAG, "startKeyAttestation by login")
            // The retry interval is the setting times 1000. A setting of 30 gives 30000, on the same
            // scale as the initial delay of 1000.
            ticketGuardService.startKeyAttestationAsync(
                KeyAttestationParams(
                    "login", shouldRestart = true,
                    rescheduleIfNotStarted = true,
                    initialDelayMs = 1000,
                    retryIntervalMs = 1000 * TicketGuardSettings.keyAttestationRetryInterval().toLong(),
                    maxAttempts = TicketGuardSettings.keyAttestationMaxAttempts(),
                    callback = { result, retryCount, isLastAttempt ->
                        if (result.isSuccess) AccountLog.i(TAG, "startKeyAttestation success, retryCount: $retryCount, isLastAttempt: $isLastAttempt")
                    },
                )
            )
        } else {
            AccountLog.i(TAG, "startKeyAttestation service is null")
        }
    }

    private fun isMainProcess(): Boolean {
        // Returns false when the account config or its application context is not available yet,
        // so attestation is skipped in that case.
        return TokenUtils.isMainProcess(TTAccountInit.getConfigMayNull()?.applicationContext ?: return false)
    }

    override fun onReceiveAccountEvent(event: BDAccountEvent?) {
        // Events that arrive before the account config has an application context are dropped.
        val context = TTAccountInit.getConfigMayNull()?.applicationContext ?: return
        val type = event?.type ?: return

        // 登录状态变化事件
        if (type == 0) {
            AccountLog.i(TAG, "Login status changed, check")
            val account = BDAccountDelegateInner.instance(context)
            val isLogin = account.isLogin()
            // Example: logged out at registration (initIsLogin false), then a type 0 event with
            // isLogin true leads to doLoginAttestation.
            if (isLogin && !initIsLogin) {
                // 登录状态变更到已登录
                AccountLog.i(TAG, "Login status changed to login, do login attestation")
                doLoginAttestation()
            }
        }
    }
}
