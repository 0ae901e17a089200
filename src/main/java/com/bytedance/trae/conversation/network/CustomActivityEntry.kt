/*
 * Wraps an ActivityItem's URLs only while its activity time is hit, and decides whether the Lottie
 * animation plays.
 */
package com.bytedance.trae.conversation.network

data class CustomActivityEntry(
    val iconUrl: String?,
    val lottieUrl: String?,
    val lottiePlayCount: Int?,
    val h5Url: String?,
    val shareUrl: String?,
    val postUrl: String?
) {
    val isLottie: Boolean get() {
        val hasLottie = !lottieUrl.isNullOrEmpty()
        // A null play count still plays, and only an explicit 0 turns it off, so a URL with count
        // 3 gives true.
        return hasLottie && (lottiePlayCount == null || lottiePlayCount != 0)
    }

    companion object {
        fun from(activity: ActivityItem?): CustomActivityEntry? {
            // A null or false hitActivityTime is treated the same as a missing activity.
            if (activity == null || activity.hitActivityTime != true) return null
            return CustomActivityEntry(
                iconUrl = activity.iconUrl,
                lottieUrl = activity.lottieUrl,
                lottiePlayCount = activity.lottiePlayCount,
                h5Url = activity.h5Url,
                shareUrl = activity.shareUrl,
                postUrl = activity.postUrl
            )
        }
    }
}
