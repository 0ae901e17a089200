/*
 * Gson reads the upstream sequence id that the push reply reports as accepted.
 */
package com.bytedance.trae.network

import com.google.gson.annotations.SerializedName

data class FallbackPushResponse(
    @SerializedName("accepted_last_up_seq_id")
    val acceptedLastUpSeqId: Long
)
