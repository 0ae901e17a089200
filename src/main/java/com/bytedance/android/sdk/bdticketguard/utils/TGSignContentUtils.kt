package com.bytedance.android.sdk.bdticketguard.utils

import java.nio.charset.StandardCharsets

object TGSignContentUtils {

    /**
     * Values are joined as given, with no encoding. For example, ticket "t", path "/a" and 100
     * give "ticket=t&path=/a&timestamp=100".
     */
    fun buildTicketPathTimestampContent(ticket: String, path: String, timestampSec: Long): String {
        return "ticket=$ticket&path=$path&timestamp=$timestampSec"
    }

    /**
     * Uses the same layout as the unmasked content, so the two strings differ only in the ticket
     * value.
     */
    fun buildTicketPathTimestampContentMasked(ticketMasked: String, path: String, timestampSec: Long): String {
        return "ticket=$ticketMasked&path=$path&timestamp=$timestampSec"
    }

    /**
     * UTF-8 is fixed so the bytes do not depend on the platform default charset.
     */
    fun buildSecTsContent(secTs: String): ByteArray {
        return "sec_ts=$secTs".toByteArray(StandardCharsets.UTF_8)
    }
}
