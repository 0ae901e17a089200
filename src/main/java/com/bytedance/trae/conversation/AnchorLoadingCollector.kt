/*
 * Passes each anchor-loading flag to the activity's detail fragment, skipped while that is null.
 */
package com.bytedance.trae.conversation

/**
 * Anchor loading flow collector.
 */
class AnchorLoadingCollector(private val activity: ConversationActivity) {

    suspend operator fun invoke(isAnchorLoading: Boolean) {
        activity.detailFragment?.setAnchorLoading(isAnchorLoading)
    }
}
