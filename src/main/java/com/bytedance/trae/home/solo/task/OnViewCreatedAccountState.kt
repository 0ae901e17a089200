package com.bytedance.trae.home.solo.task

import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState

internal suspend fun combineAccountWithUnread(
    state: AccountSessionState,
    unreadCount: Int,
): Pair<AccountSessionState, Int> = state to unreadCount
