package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import java.util.concurrent.atomic.AtomicBoolean

object AndroidInputContextData {
    private val installed = AtomicBoolean(false)

    fun ensureInstalled() {
        // The flag flips before installing, so only one caller ever installs; a failed install is
        // never retried.
        if (!installed.compareAndSet(false, true)) return
        InputContextDataInstaller.install(AndroidKmpHttpClientFactory.get())
    }

    /**
     * E2E 用的 input-context 缓存清理入口。
     *
     * 注意：当前构建不支持该操作，调用时直接抛错提示。
     */
    suspend fun invalidateCacheForE2E() {
        error("Input-context E2E cache invalidation is debug-only")
    }
}
