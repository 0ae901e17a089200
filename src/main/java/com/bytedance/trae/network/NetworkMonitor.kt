/*
 * Registers one default-network callback and turns both onAvailable and onLost into a Unit signal
 * on a shared flow. Collectors learn only that something changed and must query connectivity
 * themselves. init can be called repeatedly; registration happens once per connectivity service
 * instance.
 */
package com.bytedance.trae.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Tells when the device's default network changes: one signal each time a network comes or goes. */
object NetworkMonitor {
    /**
     * There is no replay, so a signal sent with no collector is lost. The one extra slot lets
     * tryEmit succeed without suspending while a collector is slow; beyond that, signals are
     * dropped.
     */
    private val _networkChanges = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val networkChanges: SharedFlow<Unit> = _networkChanges.asSharedFlow()

    private var registeredWith: ConnectivityManager? = null

    /** Starts listening on the first call for the application's connectivity service; later calls do nothing. */
    fun init(context: Context) {
        val manager = context.applicationContext.getSystemService(ConnectivityManager::class.java) ?: return
        synchronized(this) {
            // Compared by identity. The same service instance means the callback is already
            // registered.
            if (registeredWith === manager) return
            manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    _networkChanges.tryEmit(Unit)
                }

                override fun onLost(network: Network) {
                    _networkChanges.tryEmit(Unit)
                }
            })
            registeredWith = manager
        }
    }
}
