/*
 * Registers a TraeKmpNetworkService as the IKmpNetworkService in KmpServiceManager at most once,
 * using double-checked locking so that later calls return without taking the lock.
 */
package com.bytedance.trae.kmp.network

import com.bytedance.kmp.network.IKmpNetworkService
import com.bytedance.kmp.spi.IKmpService
import com.bytedance.kmp.spi.KmpServiceManager

object KmpNetworkInitializer {
    /**
     * Volatile so that the unlocked fast-path read sees a true written under the lock by another
     * thread.
     */
    @Volatile
    private var registered: Boolean = false

    fun ensureRegistered() {
        if (registered) {
            return
        }
        synchronized(this) {
            if (!registered) {
                KmpServiceManager.put(
                    IKmpNetworkService::class,
                    TraeKmpNetworkService() as IKmpService
                )
                // Set only after put returns, so a put that throws leaves this false and a later
                // call tries again.
                registered = true
            }
        }
    }
}
