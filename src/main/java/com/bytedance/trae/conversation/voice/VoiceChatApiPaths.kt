package com.bytedance.trae.conversation.voice

import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType

/** Where the voice services (ASR credential, voice chat) are reached: the AI backend of the current login. */
internal object VoiceChatApiPaths {
    val HOST: String
        get() = HostResolver.getBaseUrl(HostType.AI)
}
