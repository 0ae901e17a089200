package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.util.concurrent.atomic.AtomicBoolean

object AndroidInputContextData {
    private val installed = AtomicBoolean(false)

    fun ensureInstalled() {
        // The flag flips before installing, so only one caller ever installs; a failed install is
        // never retried.
        if (!installed.compareAndSet(false, true)) return
        // The signed-in account is read at each load, so one account's cached pages never answer another's.
        InputContextDataInstaller.install(AndroidKmpHttpClientFactory.get()) {
            ServiceManager.get().getService(ILoginService::class.java)?.getAccountInfo()?.userId
        }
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
