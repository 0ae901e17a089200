package com.bytedance.badger.dtrait.api

/**
 * A transport that the caller supplies to notifyBindDtrait. It turns a DtraitRequest into a
 * DtraitResponse.
 */
interface DtraitNetworkInterface {
    fun doPost(request: DtraitRequest): DtraitResponse
}
