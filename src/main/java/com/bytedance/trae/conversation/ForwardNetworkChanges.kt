/*
 * Relays each NetworkMonitor change into the channel as a Unit signal.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.network.NetworkMonitor

import kotlinx.coroutines.channels.Channel

/** 把网络变化信号转发到通道。 */
internal suspend fun forwardNetworkChanges(
    networkChangeSignals: Channel<Unit>
) {
    NetworkMonitor.networkChanges.collect {
        // trySend never suspends, so a signal the channel cannot take is dropped.
        networkChangeSignals.trySend(Unit)
    }
}
