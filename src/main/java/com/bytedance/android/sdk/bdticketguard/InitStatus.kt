package com.bytedance.android.sdk.bdticketguard

internal class InitStatus {
    /**
     * Null until a result is assigned, which tells pending apart from a false outcome.
     */
    var initResult: Boolean? = null

    // 等待 init 初始化的锁
    val initLock = Object()
}
