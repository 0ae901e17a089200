// Stand-in for the maker's network SDK account control: holds each request the account SDK's token-beat hook names until
// the token beat's scene is left (at most the hook's timeout, and no more than its count of requests at once).
package com.bytedance.ttnet.auth

import com.bytedance.retrofit2.client.Request
import com.bytedance.ttnet.scene.TTBizSceneManager
import java.util.concurrent.atomic.AtomicInteger

class AccountSDKControl private constructor() {
    @Volatile
    private var callback: AccountTokenBeatStatusCallback? = null
    @Volatile
    private var blockTimeoutMs = 0L
    @Volatile
    private var blockMaxCount = 0
    private val blocked = AtomicInteger()

    fun setAccountTokenBeatStatusCallback(callback: AccountTokenBeatStatusCallback?, blockTimeoutMs: Long, blockMaxCount: Int): Boolean {
        if (callback == null || blockTimeoutMs <= 0 || blockMaxCount <= 0) return false
        this.callback = callback
        this.blockTimeoutMs = blockTimeoutMs
        this.blockMaxCount = blockMaxCount
        return true
    }

    /** Before [request] goes out: waits while the hook holds it. */
    fun awaitBeforeRequest(request: Request) {
        val hook = callback ?: return
        if (!hook.shouldBlockCurrentRequest(request)) return
        if (blocked.incrementAndGet() <= blockMaxCount) TTBizSceneManager.getInstance().awaitNoScene(blockTimeoutMs)
        blocked.decrementAndGet()
    }

    companion object {
        private val INSTANCE = AccountSDKControl()

        @JvmStatic
        fun getInstance(): AccountSDKControl = INSTANCE
    }
}
