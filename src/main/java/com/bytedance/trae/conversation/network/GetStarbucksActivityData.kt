package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * 获取星巴克活动信息接口的数据
 * **/
data class GetStarbucksActivityData(
    @SerializedName("allow_show_times")
    val allowShowTime: Int? = null,
    @SerializedName("banner_title")
    val bannerTitle: String? = null,
    @SerializedName("banner_url")
    val bannerUrl: String? = null,
    //是否命中活动的目标城市
    @SerializedName("city_hit")
    val cityHit: Boolean? = null,
    //活动的h5地址
    @SerializedName("h5_url")
    val h5Url: String? = null,
    @SerializedName("icon_url")
    val iconUrl: String? = null,
    @SerializedName("popup_delay")
    val popupDelay: Int? = null,
    @SerializedName("post_url")
    val postUrl: String? = null,
    @SerializedName("show_time")
    val showTime: Boolean? = null,
    //是否使用系统分享
    @SerializedName("use_system_share")
    val useSystemShare: Boolean? = null,
    @SerializedName("vx_app_id")
    val vxAppId: String? = null,
    @SerializedName("window_content")
    val windowContent: String? = null,
    @SerializedName("window_title")
    val windowTitle: String? = null,
    @SerializedName("window_url")
    val windowUrl: String? = null,
    @SerializedName("vx_share_title")
    val shareTitle: String? = null,
    @SerializedName("vx_share_content")
    val shareContent: String? = null
)
