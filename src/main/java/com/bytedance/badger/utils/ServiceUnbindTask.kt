/*
 * Zero-argument callback that, when invoked, forwards its two stored connections to the owning
 * handler's unbindAction.
 */
package com.bytedance.badger.utils

import android.content.ServiceConnection

/**
 * unbind服务任务
 */
internal class ServiceUnbindTask(
    private val outer: ServiceBindFailureHandler,
    private val accountConnection: ServiceConnection,
    private val isolatedConnection: ServiceConnection
) : () -> Unit {
    override fun invoke() = outer.unbindAction.invoke(accountConnection, isolatedConnection)
}
