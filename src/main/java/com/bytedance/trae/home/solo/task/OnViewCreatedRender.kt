package com.bytedance.trae.home.solo.task

import android.view.View

import androidx.core.view.isVisible

import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.home.setting.account.model.AccountKind
import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState
import com.facebook.drawee.view.SimpleDraweeView

internal suspend fun TaskFragment.renderAccountPair(
    titleBar: TraeTitleBar,
    ivAvatar: SimpleDraweeView,
    view: View,
    unreadDot: View,
    pair: Pair<AccountSessionState, Int>,
) {
    val (state, unreadCount) = pair
    renderAccount(titleBar, ivAvatar, state)
    updateTaskEntryVisibility(view)
    val isPublicCloud = (state as? AccountSessionState.Active)?.account?.scopeKey?.accountKind == AccountKind.PublicCloud
    unreadDot.isVisible = isPublicCloud && unreadCount > 0
}
