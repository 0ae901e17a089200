package com.bytedance.badger.data

/**
 * 动态报告采集回调接口
 *
 * 用于接收 badger 上报结果的回调
 */
fun interface ReportCallback {
    /**
     * 上报结果回调
     *
     * @param result 上报结果，包含成功或失败信息
     */
    fun onResult(result: ReportResult)
}
