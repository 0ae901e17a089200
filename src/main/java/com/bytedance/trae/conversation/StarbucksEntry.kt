/*
 * Shows or hides the new-session activity entry bubble from an optional entry. Existing
 * conversations are left untouched. An entry with no usable icon hides the container. A Lottie
 * entry animates, with a PNG fallback. A click opens the H5 page only when a link is present.
 */
package com.bytedance.trae.conversation

import android.view.View
import com.airbnb.lottie.LottieDrawable
import com.bytedance.trae.conversation.chat.track.CustomActivityTracker
import com.bytedance.trae.conversation.network.CustomActivityEntry

/**
 * 星巴克气泡入口刷新 - 仅 new session
 *
 * entry 为 null 时隐藏视图；
 * Lottie 入口使用 [CustomActivityEntry.lottieUrl] 加载，失败回退到 [CustomActivityEntry.iconUrl]。
 */
fun ConversationActivity.applyStarbucksEntry(entry: CustomActivityEntry?) {
    if (!isNewConversation) return
    val iconContainer = binding.operationIconContainer
    val iconView = binding.btnOperationIcon
    val lottieView = binding.btnOperationLottie
    // The container is hidden when the entry is null, or when it has no icon URL and is not
    // Lottie. A Lottie entry still shows even without an icon.
    if (entry == null || (entry.iconUrl.isNullOrEmpty() && !entry.isLottie)) {
        iconContainer.visibility = View.GONE
        iconContainer.setOnClickListener(null)
        lottieView.cancelAnimation()
        return
    }

    // The show event is tracked on every call that displays the entry.
    CustomActivityTracker.trackHomeEntryShow("new_session")

    iconContainer.visibility = View.VISIBLE
    if (entry.isLottie) {
        // Lottie 优先，失败时回退到 PNG iconUrl
        iconView.visibility = View.GONE
        lottieView.visibility = View.VISIBLE
        lottieView.setFailureListener {
            // 回退到 iconUrl PNG
            lottieView.visibility = View.GONE
            iconView.visibility = View.VISIBLE
            iconView.setImageURI(entry.iconUrl)
        }
        lottieView.setAnimationFromUrl(entry.lottieUrl)
        // 玩 N 次 = 起始一次播放 + (N-1) 次循环；-1 表示无限循环
        val playCount = entry.lottiePlayCount
        lottieView.repeatCount = when {
            playCount == -1 -> LottieDrawable.INFINITE
            // For example, a playCount of 3 gives repeatCount 2. A playCount of 0 or 1 gives 0,
            // which means one play. A null playCount loops forever.
            playCount != null -> (playCount - 1).coerceAtLeast(0)
            else -> LottieDrawable.INFINITE
        }
        lottieView.playAnimation()
    } else {
        lottieView.visibility = View.GONE
        lottieView.cancelAnimation()
        iconView.visibility = View.VISIBLE
        iconView.setImageURI(entry.iconUrl)
    }

    val h5Url = entry.h5Url
    if (!h5Url.isNullOrEmpty()) {
        iconContainer.setOnClickListener { view ->
            openEntryWebPage(h5Url, entry, view)
        }
    } else {
        // Clears any listener left by an earlier entry, so that an old link cannot open.
        iconContainer.setOnClickListener(null)
    }
}

/**
 * 入口统一点击处理：上报点击事件 → 经由 [ShareWebViewActivity.start] 打开 H5。
 *
 * @param h5Url 活动 H5 链接。
 */
private fun ConversationActivity.openEntryWebPage(
    h5Url: String,
    entry: CustomActivityEntry,
    view: View
) {
    // The click is tracked before the web page opens. The share icon URL is passed as empty.
    CustomActivityTracker.trackHomeEntryClick("new_session")

    ShareWebViewActivity.start(
        context = this,
        url = h5Url,
        iconUrl = "",
        shareBaseUrl = entry.shareUrl,
        shareContent = entry.postUrl
    )
}
