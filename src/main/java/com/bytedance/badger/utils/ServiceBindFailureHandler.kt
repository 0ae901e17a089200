/*
 * Callback for a failed service bind. It records the throwable in the shared error reference, then
 * passes the shared ready flag, the latch and a ServiceUnbindTask for both connections to
 * VivoIdTransfer.runOnce. That task later calls back into this handler's unbindAction.
 */
package com.bytedance.badger.utils

import android.content.ServiceConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * 服务绑定失败处理类
 */
internal class ServiceBindFailureHandler(
    private val errorRef: AtomicReference<Throwable?>,
    private val readyFlag: AtomicBoolean,
    private val latch: CountDownLatch,
    val unbindAction: ServiceUnbindAction
) : (ServiceConnection, ServiceConnection, Throwable) -> Unit {
    /**
     * Implementing the function type lets this object be passed wherever a three-argument failure
     * callback is expected.
     */
    override fun invoke(
        accountConnection: ServiceConnection,
        isolatedConnection: ServiceConnection,
        t: Throwable
    ) = onBindFailed(accountConnection, isolatedConnection, t)
    internal fun onBindFailed(
        accountConnection: ServiceConnection,
        isolatedConnection: ServiceConnection,
        t: Throwable
    ) {
        errorRef.set(t)
        VivoIdTransfer.runOnce(
            readyFlag,
            latch,
            ServiceUnbindTask(
                this,
                accountConnection,
                isolatedConnection
            )
        )
    }
}
