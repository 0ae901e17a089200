/*
 * Keeps resource URLs keyed by URI in memory, and one coroutine mutex serializes every read and
 * write.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 资源 URI 与 URL 的进程内缓存。
 */
class ResourceUrlCache {
    private val mutex = Mutex()
    private val urls = mutableMapOf<String, String>()

    suspend fun get(uri: String): String? {
        return mutex.withLock { urls[uri] }
    }

    suspend fun put(uri: String, url: String) {
        // Blank URIs or URLs are dropped without storing anything, so get never returns a blank
        // URL.
        if (uri.isBlank() || url.isBlank()) return
        mutex.withLock { urls[uri] = url }
    }
}
