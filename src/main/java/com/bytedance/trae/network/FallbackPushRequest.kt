/*
 * Gson serializes this push body with a frontier id, a device id and messages under snake_case
 * keys.
 */
package com.bytedance.trae.network

import com.google.gson.annotations.SerializedName

data class FallbackPushRequest(
    @SerializedName("frontier_id")
    val frontierId: Long,
    @SerializedName("device_id")
    val deviceId: Long,
    @SerializedName("msgs")
    val msgs: List<WsMessage>
)
