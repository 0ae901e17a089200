/*
 * Builds a promotion card for the newest agent reply and handles what happens when its buttons are
 * pressed. The card appears only when the host has set isUserEngaged, the turn has a summary, and
 * the repository's cached activity is both in its show window and matched to the city. Banner
 * visibility is decided per task: shouldShowBanner lets a task that has already been shown keep
 * its banner, and markBannerShown counts each task once against the repository. Claiming or
 * dismissing clears the shown set and calls onCardStateChanged so the host can rebuild its cards.
 */
package com.bytedance.trae.conversation.chat.starbucks

import android.content.Context
import android.widget.Toast

import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.ShareWebViewActivity
import com.bytedance.trae.conversation.chat.block.AgentContentBlock
import com.bytedance.trae.conversation.chat.block.IPromotionCardProvider
import com.bytedance.trae.conversation.chat.block.PromotionCardContext
import com.bytedance.trae.conversation.network.StarbucksRepository
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.utils.logger.FLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StarbucksPromotionCardProvider(
    private val context: Context,
    private val repository: StarbucksRepository,
    private val scope: CoroutineScope,
    private val onCardStateChanged: () -> Unit
) : IPromotionCardProvider {

    /**
     * Holds task ids already counted by markBannerShown; handleClaim and handleDismiss clear it,
     * so later tasks go back through repository.canShowBanner.
     */
    private val shownTaskIds = mutableSetOf<String>()

    @Volatile
    var isUserEngaged: Boolean = false

    override fun shouldShowBanner(taskId: String): Boolean {
        // A task that was already shown keeps its banner whatever canShowBanner returns now.
        if (taskId in shownTaskIds) return true
        return repository.canShowBanner()
    }

    override fun markBannerShown(taskId: String) {
        // add returns false for a repeat id, so calling twice with "t1" increments the repository
        // count only once.
        if (shownTaskIds.add(taskId)) {
            repository.incrementCardShowCount()
            FLogger.i(TAG, "markBannerShown: taskId=$taskId, totalShown=${shownTaskIds.size}")
        }
    }

    override fun getCardsForMessage(context: PromotionCardContext): List<AgentContentBlock.PromotionCard> {
        // Each guard returns an empty list, so no card is produced unless every condition holds.
        if (!isUserEngaged) return emptyList()
        if (!context.isLatestAgentTurn) return emptyList()
        if (!context.hasSummary) return emptyList()

        // A null cached activity means no card; the checks below compare to true, so a null flag
        // also rejects.
        val activity = repository.cachedActivity.value ?: return emptyList()
        if (activity.showTime != true) return emptyList()
        if (activity.cityHit != true) return emptyList()

        // Read once and captured by the click lambda, so a later button press uses this URL even
        // if the cache changes.
        val h5Url = activity.h5Url
        // One id per message, e.g. message "m42" gives "starbucks_m42".
        val cardId = "starbucks_${context.message.messageId}"

        return listOf(
            AgentContentBlock.PromotionCard(
                id = cardId,
                iconResId = R.drawable.starbucks_conversation,
                imageUrl = repository.cachedActivity.value?.bannerUrl,
                title = "AI 对话完成，免费咖啡已解锁！",
                style = AgentContentBlock.CardStyle.SUCCESS,
                actions = listOf(
                    AgentContentBlock.CardAction(
                        text = "立即领取",
                        actionType = AgentContentBlock.CardActionType.CUSTOM,
                        isPrimary = true
                    ),
                    AgentContentBlock.CardAction(
                        text = "不再提醒",
                        actionType = AgentContentBlock.CardActionType.DISMISS
                    )
                ),
                onActionClick = { action ->
                    handleAction(action, h5Url)
                }
            )
        )
    }

    /**
     * CUSTOM claims and DISMISS dismisses; every other action type is ignored.
     */
    private fun handleAction(action: AgentContentBlock.CardAction, h5Url: String?) {
        when (action.actionType) {
            AgentContentBlock.CardActionType.CUSTOM -> {
                handleClaim(h5Url)
            }
            AgentContentBlock.CardActionType.DISMISS -> {
                handleDismiss()
            }
            else -> {}
        }
    }

    private fun handleClaim(h5Url: String?) {
        // Runs asynchronously on the given scope, so the Toast and activity start below run on
        // that scope's dispatcher.
        scope.launch {
            val result = repository.claimCoupon()
            when (result) {
                is HttpDataResult.Success -> {
                    // Only business code 0 counts as success; any other code goes to the error
                    // branch below.
                    if (result.bizResp.code == 0L) {
                        repository.markClaimSuccess()
                        if (!h5Url.isNullOrEmpty()) {
                            // The flag is set only when there is a page to open, and before that
                            // page starts.
                            repository.hasEnterActivityPage = true
                            ShareWebViewActivity.start(context, h5Url)
                        }
                        // Clearing the set means earlier tasks no longer bypass canShowBanner.
                        shownTaskIds.clear()
                        onCardStateChanged()
                    } else {
                        // Uses msg if present and falls back to message; if both are null or
                        // empty, only the log line is written.
                        val msg = result.bizResp.msg ?: result.bizResp.message
                        FLogger.i(TAG, "claim biz error: code=${result.bizResp.code}, msg=$msg")
                        if (!msg.isNullOrEmpty()) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                is HttpDataResult.Error -> {
                    FLogger.i(TAG, "claim failed: code=${result.code}, msg=${result.msg}")
                    if (result.msg.isNotEmpty()) {
                        Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun handleDismiss() {
        // Runs synchronously, with no network call, then clears the set and asks the host to
        // refresh.
        repository.exhaustShownCount()
        shownTaskIds.clear()
        onCardStateChanged()
    }

    companion object {
        private const val TAG = "StarbucksPromotion"
    }
}
