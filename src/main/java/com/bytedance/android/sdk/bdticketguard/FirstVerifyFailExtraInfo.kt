/*
 * Builds, on demand, a JSON string for a failed first ticket verification by serializing a
 * snapshot of the consumer response.
 */
package com.bytedance.android.sdk.bdticketguard

/**
 * 第一次票据校验失败时的额外信息
 */
internal class FirstVerifyFailExtraInfo(
    private val consumerResponseContent: ConsumerResponseContent
) : (() -> String) {

    override fun invoke(): String {
        return gson.toJson(UseTicketSnapshot(consumerResponseContent))
    }
}
