/*
 * Unbinds an account and an isolated service connection from the given Context. It consults the
 * shared bound flags so that each connection is unbound at most once across callers.
 */
package com.bytedance.badger.utils

import android.content.Context
import android.content.ServiceConnection
import com.bytedance.badger.BadgerLog
import kotlin.jvm.internal.Ref

/**
 * 取消绑定动作
 */
internal class ServiceUnbindAction(
    private val lock: Any,
    private val isolatedBound: Ref.BooleanRef,
    private val accountBound: Ref.BooleanRef,
    private val context: Context
) : (ServiceConnection, ServiceConnection) -> Unit {
    override fun invoke(accountConnection: ServiceConnection, isolatedConnection: ServiceConnection) =
        unbindServices(accountConnection, isolatedConnection)
    internal fun unbindServices(accountConnection: ServiceConnection, isolatedConnection: ServiceConnection) {
        val shouldUnbindIsolated: Boolean
        val shouldUnbindAccount: Boolean
        // Reading and clearing both flags in one locked block means only the first caller sees
        // true; unbindService then runs outside the lock.
        synchronized(lock) {
            shouldUnbindIsolated = isolatedBound.element
            shouldUnbindAccount = accountBound.element
            isolatedBound.element = false
            accountBound.element = false
        }
        // Each unbind has its own try block, so a failure on the isolated connection still lets
        // the account connection be unbound.
        if (shouldUnbindIsolated) {
            try {
                context.unbindService(isolatedConnection)
            } catch (_: IllegalArgumentException) {
                /* Already unbound */
            } catch (t: Throwable) {
                BadgerLog.error("vivo#", "Failed to unbind isolated service", t)
            }
        }
        if (shouldUnbindAccount) {
            try {
                context.unbindService(accountConnection)
            } catch (_: IllegalArgumentException) {
                /* Already unbound */
            } catch (t: Throwable) {
                BadgerLog.error("vivo#", "Failed to unbind account service", t)
            }
        }
    }
}
