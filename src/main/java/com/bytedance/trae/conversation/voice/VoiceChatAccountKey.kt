package com.bytedance.trae.conversation.voice

/** The signed-in account a cached voice chat config belongs to. */
internal data class VoiceChatAccountKey(val userId: String)

/** One account within one generation of the cache: configs of an older generation are dropped. */
internal data class VoiceChatCacheOwner(val accountKey: VoiceChatAccountKey, val generation: Long)
