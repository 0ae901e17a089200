/*
 * Decides whether a user may receive a commercial activity's reward credits by combining pay
 * status, marketing task state and the locally stored task acknowledgement. fetchEligibility loads
 * the task state itself, while resolveEligibility takes a state already loaded. Both reject blank
 * ids, any local work or code conversation and a locally created task, then ask
 * resolvePayEligibility for the credits. Failures become null, except coroutine cancellation,
 * which is rethrown.
 */
package com.bytedance.trae.conversation.marketing

import com.bytedance.trae.conversation.CliListRepository
import com.bytedance.trae.conversation.MarketingTaskState
import com.bytedance.trae.conversation.MarketingTaskStateResult
import com.bytedance.trae.conversation.chat.UserPayIdentityService
import java.util.concurrent.CancellationException

internal class CommercialActivityEligibilityRepository(
    private val getPayStatus: () -> UserPayIdentityService.CommercialActivityPayStatusData? =
        { UserPayIdentityService.getCommercialActivityPayStatusData() },
    private val fetchTaskState: suspend () -> MarketingTaskStateResult =
        { CliListRepository().getMarketingTaskState() },
    private val readTaskAckState: (userId: String) -> CommercialActivityTaskAckState? =
        CommercialActivityTaskAckStore::snapshot
) {
    // Pay eligibility is checked before the task state is fetched, so a user who does not qualify
    // for pay never causes that fetch.
    suspend fun fetchEligibility(userId: String, activityId: String): CommercialActivityEligibility? {
        if (userId.isBlank() || activityId.isBlank()) return null
        val payEligibility = try {
            resolvePayEligibility(activityId) ?: return null
        } catch (throwable: Throwable) {
            // Rethrowing cancellation keeps the coroutine cancellable; every other failure becomes
            // null.
            if (throwable is CancellationException) throw throwable
            return null
        }
        val taskState = try {
            fetchTaskState()
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            return null
        }
        return try {
            // A failed result or a missing state both yield null, even when pay eligibility was
            // found.
            val state = taskState.state?.takeIf { taskState.isSuccess } ?: return null
            val hasLocalCreatedTask = readTaskAckState(userId)?.hasCreatedLocalTask() == true
            payEligibility.takeIf { hasNoLocalConversation(state) && !hasLocalCreatedTask }
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            null
        }
    }

    fun resolveEligibility(
        userId: String,
        activityId: String,
        taskState: MarketingTaskState?
    ): CommercialActivityEligibility? {
        if (userId.isBlank() || activityId.isBlank()) return null
        // A null task state counts as not eligible.
        if (taskState == null || !hasNoLocalConversation(taskState)) return null
        if (readTaskAckState(userId)?.hasCreatedLocalTask() == true) return null
        return try {
            resolvePayEligibility(activityId)
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            null
        }
    }

    private fun resolvePayEligibility(activityId: String): CommercialActivityEligibility? {
        val payStatus = getPayStatus() ?: return null
        // Only an explicit true passes; null is treated as not credits billing.
        if (payStatus.isCreditsBilling != true) return null
        // singleOrNull gives null for no match and for two entries with the same id, and a reward
        // of 0 or less gives null; an eligible entry with 50 credits yields
        // CommercialActivityEligibility(activityId, 50).
        return payStatus.commercialActivities
            ?.singleOrNull { it.activityId == activityId }
            ?.takeIf { it.eligible == true }
            ?.rewardCredits
            ?.takeIf { it > 0L }
            ?.let { rewardCredits ->
                CommercialActivityEligibility(
                    activityId = activityId,
                    rewardCredits = rewardCredits
                )
            }
    }

    private fun hasNoLocalConversation(taskState: MarketingTaskState): Boolean {
        return !taskState.hasLocalWorkConversation && !taskState.hasLocalCodeConversation
    }
}
