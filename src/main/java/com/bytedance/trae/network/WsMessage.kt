package com.bytedance.trae.network

import com.google.gson.annotations.SerializedName

/**
 * A websocket down-message; Gson reads its sequence id from key down_seq_id, and the protocol
 * number and payload handed to HubNetMessageListener from keys proto and data.
 */
data class WsMessage(
    @SerializedName("down_seq_id")
    val downSeqId: Long? = null,
    @SerializedName("proto")
    val proto: Int = 0,
    @SerializedName("data")
    val data: String = ""
)
