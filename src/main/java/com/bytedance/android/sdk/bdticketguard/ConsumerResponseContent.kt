/*
 * Bundles a handled consumer response parameter and log id with remote error strings and extra
 * diagnostic details.
 */
package com.bytedance.android.sdk.bdticketguard

class ConsumerResponseContent(
    handleConsumerResponseParam: HandleConsumerResponseParam,
    logid: String,
    val remoteError: String,
    val tlbRemoteError: String = "",
    val extra: ConsumerResponseExtra = ConsumerResponseExtra()
) : ResponseContent<HandleConsumerResponseParam>(handleConsumerResponseParam, logid)
