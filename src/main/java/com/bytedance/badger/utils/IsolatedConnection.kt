package com.bytedance.badger.utils

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.bytedance.badger.BadgerLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * ServiceConnection for the in-app isolated service. It shares the done flag, latch, result and
 * error holders created by fetchOpenId, so both connections settle one request.
 */
internal class IsolatedConnection(
    val binderRef: AtomicReference<IBinder?>,
    val callback: ServiceBindFailureHandler,
    val accountConnection: AccountConnection,
    val resultState: AtomicInteger,
    val result: AtomicReference<String?>,
    val cachedId: Long?,
    val startTime: Long,
    val asyncSetter: (Long?, String, Long) -> Boolean,
    val done: AtomicBoolean,
    val latch: CountDownLatch,
    val unbinder: ServiceUnbindAction,
    val error: AtomicReference<Throwable?>
) : ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
        BadgerLog.info(
            "vivo#",
            "isolatedConnection# onServiceConnected ${Thread.currentThread().name}"
        )
        // The account binder is stored before the isolated service is bound. Without it there is
        // nothing to hand over, so the request fails.
        val receiver = binderRef.get()
        if (receiver == null) {
            callback.onBindFailed(
                accountConnection,
                this,
                IllegalStateException("account binder is null")
            )
            return
        }
        // This connection is both state and peer, so the result binder unbinds it along with the
        // account connection.
        val stdBinder = ResultBinder(this, this)
        VivoIdTransfer.transferHandler.post(BinderTransferTask(this, binder, receiver, stdBinder, this))
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        callback.onBindFailed(
            accountConnection,
            this,
            IllegalStateException("isolated service disconnected")
        )
    }
}
