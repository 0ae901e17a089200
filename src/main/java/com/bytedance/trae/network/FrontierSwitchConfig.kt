/*
 * Builds one websocket client and fans its messages out to every registered listener. Each
 * registerConfigListener call tears down the current client and connects a fresh one, so calling
 * it again acts as a reconnect.
 */
package com.bytedance.trae.network

import com.bytedance.trae.BuildConfig
import com.bytedance.trae.common.apphost.AppHost
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The long-connection (frontier) switch. The settings have no key for it, so it is on: each call
 * starts the websocket client on the ONLINE host (stopping the one before), and the client hands
 * every down-message to the [messageListeners].
 */
object FrontierSwitchConfig {
    /**
     * A copy-on-write list lets listeners be added or removed while a dispatch on the client's
     * worker is iterating it.
     */
    val messageListeners = CopyOnWriteArrayList<HubNetMessageListener>()
    private var client: FrontierClient? = null

    /**
     * Synchronized so that two concurrent calls cannot each leave a connected client behind.
     */
    @Synchronized
    fun registerConfigListener() {
        client?.disconnect()
        val config = FrontierConfig(AppHost.getAppId(), AppHost.getAppId(), BuildConfig.APPLICATION_ID, HostResolver.getBaseUrl(HostType.ONLINE) + WS_PATH)
        client = FrontierClient(config, object : HubNetMessageListener {
            override fun onMessage(proto: Int, data: String, isConsecutiveSeq: Boolean) {
                // Runs on the client's worker thread, calling listeners in registration order.
                messageListeners.forEach { it.onMessage(proto, data, isConsecutiveSeq) }
            }
        }).also { it.connect() }
    }

    const val WS_PATH = "ws"
}
