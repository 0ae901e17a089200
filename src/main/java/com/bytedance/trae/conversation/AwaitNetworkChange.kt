/*
 * Suspends until one signal arrives on the channel, then returns true.
 */
package com.bytedance.trae.conversation

import kotlinx.coroutines.channels.Channel

/** 等待网络变化信号。 */
internal suspend fun awaitNetworkChange(
    networkChangeSignals: Channel<Unit>
): Boolean {
    networkChangeSignals.receive()
    return true
}
