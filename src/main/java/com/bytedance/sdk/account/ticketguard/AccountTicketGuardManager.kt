/*
 * Runs one-time startup of a ticket-guard component through an optional adapter service, then sets
 * up attest signing. Pre-init, full init and instance init are each gated by the token-guard
 * setting and by their own atomic flag, so each starts at most once per process. When the setting
 * is off, they only mark init as handled. isTicketInited is written under ticketInitLock, with
 * notifyAll to wake any waiters. The full-init result is cached in ticketInitStatus and handed to
 * callbacks queued in callbackList. Later callers get the cached value directly.
 */
package com.bytedance.sdk.account.ticketguard

import android.content.Context

import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardApi
import com.bytedance.android.sdk.bdticketguard.TicketGuardService
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult
import com.bytedance.android.sdk.bdticketguard.data.SecTsData
import com.bytedance.sdk.account.api.IBDAccount
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.service.manager.NullableServiceDelegate
import com.ss.android.token.AttestSignCompensateTask
import com.ss.android.token.SecTimeManager
import com.ss.android.token.SecTimeUpdater
import com.ss.android.token.TokenGuardLoginListener

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

object AccountTicketGuardManager {
    private const val TAG = "AccountTicketGuardManag"

    /**
     * Resolved through NullableServiceDelegate and may be null; every caller checks for null and
     * logs, and the init paths report false instead of failing.
     */
    private val adapter: IAccountTicketAdapter? by NullableServiceDelegate(IAccountTicketAdapter::class.java)

    /**
     * Claimed by tryInitTicketInstance and never reset, so a failed attempt (no adapter or an
     * exception) is not retried.
     */
    private val isTicketInstanceInited = AtomicBoolean(false)
    /**
     * Claimed by the first triggerTicketInit; preInitTicketGuard also reads it and skips pre-init
     * once full init has started.
     */
    private val hasCallInitTicket = AtomicBoolean(false)
    private val hasCallPreInit = AtomicBoolean(false)
    /**
     * Monitor for isTicketInited; every write to that flag in this object happens while holding
     * it, followed by notifyAll.
     */
    private val ticketInitLock = Object()
    /**
     * True once init has been handled, not necessarily succeeded: notifyTicketInit sets it when
     * the setting is off or right after an init is merely started.
     */
    @Volatile
    private var isTicketInited: Boolean = false
    /**
     * Null until the full-init callback reports; afterwards it holds that result, which is
     * replayed to later triggerTicketInit callers.
     */
    @Volatile
    private var ticketInitStatus: Boolean? = null
    /**
     * A set, so registering the same callback object twice while init is pending stores and
     * notifies it once.
     */
    private val callbackList = CopyOnWriteArraySet<ITriggerTicketInitCallback>()

    internal fun callbackTicketInit(result: Boolean) {
        // Locking on the set stops two result deliveries from overlapping. One callback throwing
        // does not stop the rest, and each callback is removed from the set before it is called so
        // each registered callback hears at most once.
        synchronized(callbackList) {
            // The CopyOnWriteArraySet iterator walks a snapshot, so removing inside the loop is
            // allowed; callbacks added after the snapshot wait for a later delivery.
            val iterator = callbackList.iterator()
            while (iterator.hasNext()) {
                val callback = iterator.next()
                callbackList.remove(callback)
                try {
                    callback.onReturn(result)
                } catch (e: Exception) {
                    AccountLog.e(TAG, "callbackTicketInit error", e)
                }
            }
        }
    }

    /**
     * 主进程预初始化TicketGuard，提升初始化成功率
     * preInitTicketGuard
     */
    @JvmStatic
    fun preInitTicketGuard(context: Context, from: String) {
        // Even with the feature off, init is marked as handled so nothing waiting on
        // ticketInitLock stays blocked.
        if (!TokenGuardSettingManager.isEnableTokenGuard()) {
            AccountLog.d(TAG, "PreInitTicketGuard isEnableTokenGuard=false, return")
            notifyTicketInit()
            return
        }
        if (hasCallInitTicket.get()) {
            return
        }
        if (hasCallPreInit.compareAndSet(false, true)) {
            TGLog.i(TAG, "PreInitTicketGuard -- preinit start, from=$from")
            tryPreInit(context) {
                AccountLog.i(TAG, "PreInitTicketGuard -- preinit finish, success=$it, from=$from")
            }
            // Init is marked as handled as soon as pre-init is started, not when it finishes; the
            // pre-init result is only logged.
            notifyTicketInit()
        }
    }

    /**
     * 用这个方法获取实例，为了保证线程安全
     */
    @JvmStatic
    fun ensureInstance(context: Context) {
        // Double-checked: the unlocked read of the volatile flag skips the lock on the common
        // path, and the second read inside the lock stops two threads from both calling
        // initInstance.
        if (!isTicketInited) {
            synchronized(ticketInitLock) {
                if (!isTicketInited) {
                    AccountLog.i(TAG, "AccountTicketGuardManager.ensureInstance: initInstance")
                    var success = false
                    try {
                        // With no adapter the block is skipped and success stays false, so the
                        // flag remains false and a later call tries again.
                        adapter?.run {
                            initInstance(context)
                            success = true
                        }
                    } catch (e: Throwable) {
                        // Catching Throwable also swallows Errors thrown by the adapter; they are
                        // treated as a plain failure.
                        success = false
                    }
                    if (success) {
                        isTicketInited = true
                        ticketInitLock.notifyAll()
                    } else {
                        AccountLog.e(TAG, "AccountTicketGuardManager.ensureInstance: cannot find adapter impl or initInstance throws exception")
                    }
                }
            }
        }
    }

    @JvmStatic
    fun triggerTicketInit(mContext: Context, from: String, callback: ITriggerTicketInitCallback?) {
        // With the feature off, the caller hears false at once and is never queued.
        if (!TokenGuardSettingManager.isEnableTokenGuard()) {
            AccountLog.d(TAG, "triggerTicketInit from=$from, enable=false, hasCallInitTicket=${hasCallInitTicket.get()}")
            notifyTicketInit()
            callback?.onReturn(false)
            return
        }
        // A known result is answered directly, without touching the queue.
        ticketInitStatus?.run {
            callback?.onReturn(this)
            return
        }
        // Queued before the start claim so the first caller's own callback is in the set when the
        // init lambda delivers its result.
        callback?.run {
            callbackList.add(this)
        }
        // Only the first caller starts init; its lambda caches the result before draining the
        // queue, so any caller arriving later takes the shortcut at the cached check.
        if (hasCallInitTicket.compareAndSet(false, true)) {
            AccountLog.d(TAG, "triggerTicketInit isEnableTokenGuard=true, ticket init start")
            tryInit(mContext) {
                AccountLog.i(TAG, "triggerTicketInit -- ticket init finish")
                ticketInitStatus = it
                callbackTicketInit(it)
            }
            notifyTicketInit()
        } else {
            // Covers a result that arrived between the first cached check and queuing: the queue
            // is drained now, so the callback just added is not left waiting.
            ticketInitStatus?.run {
                AccountLog.d(TAG, "triggerTicketInit from=$from, ticket is initialzed")
                callbackTicketInit(this)
            } ?: run {
                AccountLog.d(TAG, "triggerTicketInit isEnableTokenGuard=true, ticket has been inited, waiting for callback")
            }
        }
    }

    @JvmStatic
    fun tryInitTicketInstance(context: Context) {
        if (!TokenGuardSettingManager.isEnableTokenGuard()) {
            notifyTicketInit()
            return
        }
        // One attempt only; notifyTicketInit is reached only when initInstance returns without
        // throwing.
        if (isTicketInstanceInited.compareAndSet(false, true)) {
            try {
                val adapter = adapter
                if (null == adapter) {
                    AccountLog.e(TAG, "AccountTicketGuardManager.tryInitTicketInstance: cannot find adapter impl");
                    return
                }
                adapter.initInstance(context)
                notifyTicketInit()
            } catch (e: Exception) {
                AccountLog.e(TAG, "tryInitTicketInstance: fail for exception:", e)
            }
        }
    }

    /**
     * Shared by every path that marks init as handled, including paths where the feature is off.
     */
    private fun notifyTicketInit() {
        synchronized(ticketInitLock) {
            isTicketInited = true
            ticketInitLock.notifyAll()
        }
    }

    //////////////////////////////////////////// attest-sign //////////////////////////////////////////////
    @Volatile
    private var hadInitAttestSign = false

    @JvmStatic
    fun initAttestSign(mContext: Context, callback: ((AttestSignResult?) -> Unit)?) {
        // Login listeners are registered whether or not attest signing is enabled.
        TokenGuardLoginListener.registerListeners(mContext)
        if (TokenGuardSettingManager.isEnableAttestSign()) {
            createInitialAttestSign(mContext) {
                // 补偿起，登陆态监听
                AttestSignCompensateTask.registerListeners(mContext)
                // sec-time同步，登陆态或非登陆态的监听
                SecTimeUpdater.registerListeners(mContext)
                // sec-time兜底请求
                val bdAcc: IBDAccount = BDAccountDelegateInner.instance(mContext)
                // Logged out: the sec-time request starts now unless the lazy setting defers it.
                // Logged in: a compensation check runs, tagged boot_login.
                if (!bdAcc.isLogin) {
                    if (!TokenGuardSettingManager.isEnableSecTsPreRequestLazy()) {
                        SecTimeUpdater.startUpdateSecTime()
                        AccountLog.i("TokenFactory", "afterInit not login, startUpdateSecTime")
                    }
                } else {
                    AttestSignCompensateTask.checkAndCompensate("boot_login")
                    AccountLog.i("TokenFactory", "afterInit login, checkAndCompensate")
                }
                // Set before the caller's callback runs, so a hadInitAttestSign() call from inside
                // that callback already sees true.
                hadInitAttestSign = true
                callback!!.invoke(it)
            }
        } else {
            // With attest signing disabled, init counts as done and the callback receives null.
            hadInitAttestSign = true
            callback!!.invoke(null)
        }
    }

    /**
     * 调用[TicketGuardService.updateSecTs]接口，创建或更新一次attestSignKey
     */
    @JvmStatic
    fun createInitialAttestSign(mContext: Context, callback: ((AttestSignResult?) -> Unit)?) {
        // A missing service or missing sec-time data ends here with a null result and no update
        // request.
        val tgService = TicketGuardApi.getService()
        if (tgService == null) {
            AccountLog.e("TokenFactory", "createInitialAttestSign, tgService is null")
            callback?.invoke(null)
            return
        }
        val secTimeStruct = SecTimeManager.getSecTimeStruct(mContext)
        if (secTimeStruct == null) {
            AccountLog.e("TokenFactory", "createInitialAttestSign, secTimeStruct is null")
            callback?.invoke(null)
            return
        }
        // Copies the five sec-time fields into SecTsData; the callback is handed to updateSecTs
        // rather than invoked here.
        tgService.updateSecTs(
            SecTsData(
                secTimeStruct.secTime,
                secTimeStruct.serverTime,
                secTimeStruct.systemTime,
                secTimeStruct.path,
                secTimeStruct.logId
            ),
            callback
        )
        AccountLog.i("TokenFactory", "createInitialAttestSign")
    }

    /**
     * Reflects isTicketInited, so true can also mean the feature is off or init was only started.
     */
    fun hadInitFinish(): Boolean {
        return isTicketInited
    }

    fun hadInitAttestSign(): Boolean {
        return hadInitAttestSign
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun tryInit(context: Context, initCallback: ((Boolean) -> Unit)? = null) {
        // Both failure paths (no adapter, an exception) report false, so triggerTicketInit still
        // caches a result and drains its queue.
        try {
            val adapter = adapter
            if (null == adapter) {
                AccountLog.e(TAG, "AccountTicketGuardManager.tryInit: cannot find adapter impl")
                initCallback?.invoke(false)
                return
            }
            adapter.initTicketGuard(context, initCallback)
        } catch (e: Exception) {
            AccountLog.e(TAG, "AccountTicketGuardManager.tryInit: fail for exception:", e)
            initCallback?.invoke(false)
        }
    }

    /**
     * Same failure handling as tryInit, but routes to the adapter's pre-init entry.
     */
    private fun tryPreInit(context: Context, initCallback: ((Boolean) -> Unit)? = null) {
        try {
            val adapter = adapter
            if (null == adapter) {
                AccountLog.e(TAG, "AccountTicketGuardManager.tryPreInit: cannot find adapter impl")
                initCallback?.invoke(false)
                return
            }
            adapter.preInitTicketGuard(context, initCallback)
        } catch (e: Exception) {
            AccountLog.e(TAG, "AccountTicketGuardManager.tryPreInit: fail for exception:", e)
            initCallback?.invoke(false)
        }
    }

    /**
     * Only logs and forwards to TicketGuardSettingsInit; no state in this object changes.
     */
    fun onAccountSettingsUpdate() {
        AccountLog.d(TAG, "AccountSettingsPatchUpdate account_ticket_guard_update")
        com.bytedance.sdk.account.ticketguard.TicketGuardSettingsInit.onAccountSettingsUpdate()
    }
}
