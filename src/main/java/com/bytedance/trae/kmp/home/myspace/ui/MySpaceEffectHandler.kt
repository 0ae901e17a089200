/*
 * Routes one MySpaceEffect to whatever carries it out. Keyboard hiding goes to the search
 * controller, and scroll resets go to the lazy state that matches the target. Sharing, tasks,
 * previews, Lark authorization and new chats go to the host controller, while clipboard and toast
 * work goes to KmpHostActions. Because the function is suspend, it runs in a coroutine, where
 * scrollToItem can wait for its scroll to finish.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceEffect
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceHostController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceScrollTarget
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceSearchController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModel
import com.bytedance.trae.kmp.host.KmpHostActions

/**
 * 集中处理 MySpace effect。
 */
internal suspend fun handleMySpaceEffect(
    effect: MySpaceEffect,
    searchController: MySpaceSearchController,
    baselineGridState: LazyGridState,
    baselineListState: LazyListState,
    searchListState: LazyListState,
    hostController: MySpaceHostController,
    untitledDocument: String,
    viewModel: MySpaceViewModel,
    latestLinkCopied: State<String>,
    latestToastMessages: State<Map<MySpaceEffect, String>>,
) {
    // Any effect that no branch matches falls to else. That branch shows the toast text stored for
    // that exact effect in latestToastMessages, and an effect with no entry shows nothing.
    when (effect) {
        MySpaceEffect.HideKeyboard -> searchController.requestHideKeyboard()
        is MySpaceEffect.ScrollToTop -> when (effect.target) {
            // Scrolling to index 0 jumps to the first item without animation.
            MySpaceScrollTarget.BaselineGrid -> baselineGridState.scrollToItem(0)
            MySpaceScrollTarget.BaselineList -> baselineListState.scrollToItem(0)
            // Search and Lark results share one list state, so both targets reset searchListState.
            MySpaceScrollTarget.SearchList,
            MySpaceScrollTarget.LarkList,
            -> searchListState.scrollToItem(0)
        }

        is MySpaceEffect.OpenShareSheet -> hostController.openShareSheet(effect.target)

        is MySpaceEffect.OpenTask -> hostController.openTask(effect.creatorSessionId)

        is MySpaceEffect.OpenHtmlPreview ->
            hostController.openPreview(effect.artifact, effect.fromPage)

        is MySpaceEffect.OpenImagePreview ->
            hostController.openImagePreview(effect.artifacts, effect.initialIndex, effect.fromPage)

        is MySpaceEffect.OpenVideoPreview ->
            hostController.openVideoPreview(effect.artifact, effect.fromPage)

        is MySpaceEffect.OpenLinkPreview ->
            hostController.openLinkPreview(feishuDisplayTitle(effect.artifact, untitledDocument), effect.url)

        is MySpaceEffect.RequestLarkAuthorization ->
            hostController.requestLarkAuthorization(effect.provider) {
                // The host receives this callback, and when it runs, the view model gets
                // LarkAuthorizationCompleted as a new action.
                viewModel.onAction(MySpaceAction.LarkAuthorizationCompleted)
            }

        is MySpaceEffect.CopyLink -> {
            // The URL is copied first, then the confirmation toast shows.
            KmpHostActions.copyToClipboard(effect.url)
            // Reading .value at this point uses the text current when the effect is handled, not
            // when the handler was set up.
            KmpHostActions.showToast(latestLinkCopied.value)
        }

        is MySpaceEffect.StartNewChatWithDocument ->
            hostController.startNewChatWithDocument(effect.document)

        else -> latestToastMessages.value[effect]?.let(KmpHostActions::showToast)
    }
}
