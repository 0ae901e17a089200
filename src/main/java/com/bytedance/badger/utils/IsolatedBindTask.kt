package com.bytedance.badger.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.bytedance.badger.BadgerCore

internal class IsolatedBindTask(
    private val owner: AccountConnection,
    private val service: IBinder,
    private val connection: AccountConnection
) : Runnable {
    /**
     * Runs on the transfer thread after the account service connects, and binds the in-app
     * isolated service.
     */
    override fun run() {
        // Skipped once the request has settled, so nothing is bound after teardown.
        if (owner.finished.get()) return
        // Must be set before binding so IsolatedConnection.onServiceConnected finds the account
        // binder.
        owner.binderRef.set(service)
        synchronized(owner.lock) { owner.bindingStarted.element = true }
        val bindIntent = Intent().apply {
            component = ComponentName(
                owner.appContext.packageName,
                BadgerCore.getObfString(7801701775595367059)
            )
        }
        val bound = try {
            owner.appContext.bindService(
                bindIntent,
                owner.isolatedConnectionRef.element,
                Context.BIND_AUTO_CREATE
            )
        } catch (t: Throwable) {
            owner.failureHandler.onBindFailed(
                connection,
                owner.isolatedConnectionRef.element,
                t
            )
            return
        }
        if (!bound) {
            owner.failureHandler.onBindFailed(
                connection,
                owner.isolatedConnectionRef.element,
                IllegalStateException("bind isolated service returned false")
            )
            return
        }
        // Recorded under the shared lock, and only after bindService returned true, so a failed
        // bind is never marked as bound.
        synchronized(owner.lock) { owner.bound.element = true }
    }
}
