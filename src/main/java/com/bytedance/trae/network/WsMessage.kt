package com.bytedance.trae.network

import com.google.gson.annotations.SerializedName

/**
 * A websocket down-message; Gson reads its sequence id from key down_seq_id.
 */
data class WsMessage(
    @SerializedName("down_seq_id")
    val downSeqId: Long? = null
)
