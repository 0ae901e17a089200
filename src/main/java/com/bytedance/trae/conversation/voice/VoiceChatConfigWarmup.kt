package com.bytedance.trae.conversation.voice

import com.bytedance.trae.conversation.voice.network.IVoiceChatApi
import com.bytedance.trae.conversation.voice.network.StartVoiceChatData
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps a voice chat config ready for the signed-in account, so a voice session joins its room
 * without waiting for the start call; a start takes the cached config or fetches one.
 */
internal object VoiceChatConfigWarmup {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cache = VoiceChatConfigCache(scope = scope, fetchConfig = { IVoiceChatApi.start(SCENE) })
    private var accountKey: VoiceChatAccountKey? = null

    fun refreshIfNeededOnForeground() {
        val key = currentAccountKey() ?: return
        scope.launch { cache.refreshIfNeeded(key) }
    }

    /** A config for one start: the cached one when still usable, else a fresh one from the server. */
    suspend fun acquire(scene: String): StartVoiceChatData {
        val key = currentAccountKey()
        return key?.let { cache.acquireForStart(it) } ?: IVoiceChatApi.start(scene)
    }

    @Synchronized
    private fun currentAccountKey(): VoiceChatAccountKey? {
        val userId = ServiceManager.get().getService(ILoginService::class.java)?.accountInfo?.userId
        val key = userId?.takeIf { it.isNotBlank() }?.let(::VoiceChatAccountKey)
        if (key != accountKey) {
            accountKey = key
            cache.onAccountChanged(key)
        }
        return key
    }

    private const val SCENE = "transcription"
}
