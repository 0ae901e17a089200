/*
 * Contract for a feedback session: callers read the current domain state and one-off effects,
 * drive the session with dispatched actions and picked media, and release it with close.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackAction
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackEffect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface FeedbackSessionRepository {
    val state: StateFlow<FeedbackDomainState>

    val effects: Flow<FeedbackEffect>

    fun dispatch(action: FeedbackAction)

    fun onMediaPicked(media: List<FeedbackPickedMedia>)

    fun close()
}
