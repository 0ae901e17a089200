package com.bytedance.android.sdk.bdticketguard

/**
 * 初始化结果回调接口
 *
 */
interface TicketInitCallback {
    /**
     *
     * @param initResult 初始化结果
     */
    fun onFinish(initResult: Boolean?)
}
