package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * 星巴克领取接口的数据
 */
data class ClaimStarbucksCouponData(
    @SerializedName("stock_exhausted")
    val stockExhausted: Boolean? = null
)
