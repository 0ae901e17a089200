package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * One activity of the general-activity response: whether it runs now, its entry's icon or Lottie
 * animation (played lottie_play_count times, -1 for ever), its H5 page and what the page shares.
 */
data class ActivityItem(
    @SerializedName("hit_activity_time") val hitActivityTime: Boolean? = null,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("lottie_url") val lottieUrl: String? = null,
    @SerializedName("lottie_play_count") val lottiePlayCount: Int? = null,
    @SerializedName("h5_url") val h5Url: String? = null,
    @SerializedName("share_url") val shareUrl: String? = null,
    @SerializedName("post_url") val postUrl: String? = null
)
