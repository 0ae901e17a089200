package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * 星巴克优惠券查询数据模型
 */
data class QueryStarbucksCouponData(
    /**
     * 是否有优惠券
     */
    @SerializedName("has_coupon")
    val hasCoupon: Boolean? = null,
    
    @SerializedName("device_hascp")
    val deviceHascp: Boolean? = null,
    
    /**
     * 优惠券码
     */
    @SerializedName("coupon_code")
    val couponCode: String? = null,
    
    /**
     * 库存是否耗尽
     */
    @SerializedName("stock_exhausted")
    val stockExhausted: Boolean? = null,
    
    /**
     * 状态
     */
    @SerializedName("status")
    val status: String? = null
)
