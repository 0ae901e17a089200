/*
 * Extends the Douyin login callback activity so that, after onStop, one pre-draw pass is forced
 * whenever EnterTransitionCrashOptimizer has a context.
 */
package com.bytedance.trae.login

import com.bytedance.sdk.account.platform.douyin.BaseDouyinEntryActivity
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

/**
 * 抖音登录回调入口 Activity
 */
class DouyinEntryActivity : BaseDouyinEntryActivity() {
    override fun onStop() {
        super.onStop()
        // 转场崩溃优化开启时，停止后主动派发一次 onPreDraw
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                // Any throwable from the dispatch is swallowed.
                window.decorView.viewTreeObserver.dispatchOnPreDraw()
            } catch (e: Throwable) {
                // 忽略
            }
        }
    }
}
