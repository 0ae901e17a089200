package com.bytedance.badger.utils

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.bytedance.badger.BadgerLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

/**
 * Connection to the vendor account service. Its binder is handed to IsolatedBindTask, which binds
 * the isolated service.
 */
internal class AccountConnection(
    val finished: AtomicBoolean,
    val binderRef: AtomicReference<IBinder?>,
    val lock: Any,
    val bindingStarted: Ref.BooleanRef,
    val appContext: Context,
    val isolatedConnectionRef: Ref.ObjectRef<IsolatedConnection>,
    val failureHandler: ServiceBindFailureHandler,
    val bound: Ref.BooleanRef
) : ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
        BadgerLog.info(
            "vivo#",
            "accountConnection# onServiceConnected ${Thread.currentThread().name}"
        )
        // The isolated bind is posted to the transfer thread instead of running inside this
        // callback.
        VivoIdTransfer.transferHandler.post(IsolatedBindTask(this, service, this))
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        // A disconnect counts as a bind failure; both connections are passed so the handler can
        // unbind them.
        failureHandler.onBindFailed(
            this,
            isolatedConnectionRef.element,
            IllegalStateException("account service disconnected")
        )
    }
}
