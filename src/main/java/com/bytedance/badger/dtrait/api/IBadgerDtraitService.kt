/*
 * The contract that BadgerDtrait.service resolves through ServiceManager and that
 * BadgerDtraitServiceImpl fulfils. Blocking calls return BadgerDtraitResult, and their async twins
 * deliver the same type through BadgerDtraitCallback. The Int timeouts are passed through
 * unchanged. addInitListener reports only whether the listener was registered.
 */
package com.bytedance.badger.dtrait.api

import com.bytedance.news.common.service.manager.IService

interface IBadgerDtraitService : IService {
    fun addInitListener(listener: Runnable): Boolean

    fun setDtraitCallback(
        type: BadgerDtraitType,
        callback: BadgerDtraitCallback
    )

    fun updateDtrait(timeoutMs: Int): BadgerDtraitResult

    fun updateDtraitAsync(timeoutMs: Int, callback: BadgerDtraitCallback)

    fun getDtraitReport(
        tag: String,
        timeoutMs: Int,
        type: BadgerDtraitType
    ): BadgerDtraitResult

    fun getDtraitReportAsync(
        tag: String,
        timeoutMs: Int,
        type: BadgerDtraitType,
        callback: BadgerDtraitCallback,
    )

    fun notifyBindDtrait(
        type: BadgerDtraitType,
        params: BadgerDtraitParams,
        network: DtraitNetworkInterface
    ): BadgerDtraitResult
}
